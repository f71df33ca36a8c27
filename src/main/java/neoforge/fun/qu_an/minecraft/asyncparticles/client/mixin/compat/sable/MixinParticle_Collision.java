/*
 * Redirects the static TEMP_BOX reads in Sable's particle collision handler, and in the lambda it
 * contains, to a box taken from a per-thread holder. Both hooks target Sable's merged handlers
 * through MixinSquared and discard the original static box, so particle threads stop sharing one
 * box.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.mixin.compat.sable;

import com.bawnorton.mixinsquared.TargetHandler;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.util.ParticleThreadLocal;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.util.ThreadUtil;

import net.minecraft.client.particle.Particle;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = Particle.class, priority = 1500)
public abstract class MixinParticle_Collision {
    // Sable uses a static BoundingBox3d TEMP_BOX for particle collision detection.
    // When particles are ticked on multiple async threads, these must be thread-local
    // as well to avoid races.
    @Unique
    private static final ParticleThreadLocal<BoundingBox3d> asyncparticles$collisionBox =
            ParticleThreadLocal.withInitial(ThreadUtil::isOnMainThread, BoundingBox3d::new);

    /**
     * Targets the handler Sable merges into Particle; the value loaded by GETSTATIC is replaced,
     * not modified.
     */
    @TargetHandler(
            mixin = "dev.ryanhcode.sable.mixin.particle.ParticleMixin",
            name = "resolveAABBCollision"
    )
    @ModifyExpressionValue(
            method = "@MixinSquared:Handler",
            at = @At(value = "FIELD", target = "Lnet/minecraft/client/particle/Particle;TEMP_BOX:Ldev/ryanhcode/sable/companion/math/BoundingBox3d;", opcode = Opcodes.GETSTATIC),
            remap = false
    )
    private static BoundingBox3d threadLocalCollisionBox(final BoundingBox3d original) {
        // The original shared box is ignored and only the holder's box is returned.
        return asyncparticles$collisionBox.get();
    }

    /**
     * Same replacement inside the lambda compiled from resolveAABBCollision, which reads TEMP_BOX
     * on its own.
     */
    @TargetHandler(
            mixin = "dev.ryanhcode.sable.mixin.particle.ParticleMixin",
            name = "lambda$resolveAABBCollision$0"
    )
    @ModifyExpressionValue(
            method = "@MixinSquared:Handler",
            at = @At(value = "FIELD", target = "Lnet/minecraft/client/particle/Particle;TEMP_BOX:Ldev/ryanhcode/sable/companion/math/BoundingBox3d;", opcode = Opcodes.GETSTATIC),
            remap = false
    )
    private static BoundingBox3d threadLocalShapeCollisionBox(final BoundingBox3d original) {
        return asyncparticles$collisionBox.get();
    }
}
