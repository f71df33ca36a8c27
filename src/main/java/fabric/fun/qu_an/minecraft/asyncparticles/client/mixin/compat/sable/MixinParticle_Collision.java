/*
 * Redirects the static TEMP_BOX scratch box read by Sable's particle collision handler, and by the
 * lambda inside it, to a BoundingBox3d owned by the current thread. Both redirects read the same
 * thread-local, so the handler and its lambda keep sharing one box within a thread as before.
 * Particle worker threads and the main thread each mutate their own box, so collision checks
 * running on different threads at once don't overwrite each other's bounds.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.mixin.compat.sable;

import com.bawnorton.mixinsquared.TargetHandler;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;

import fabric.fun.qu_an.minecraft.asyncparticles.client.util.ParticleThreadLocal;
import fabric.fun.qu_an.minecraft.asyncparticles.client.util.ThreadUtil;

import net.minecraft.class_703;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = class_703.class, priority = 1500)
public abstract class MixinParticle_Collision {
    @Unique
    private static final ParticleThreadLocal<BoundingBox3d> asyncparticles$collisionBox =
            ParticleThreadLocal.withInitial(ThreadUtil::isOnMainThread, BoundingBox3d::new);

    @TargetHandler(
            mixin = "dev.ryanhcode.sable.mixin.particle.ParticleMixin",
            name = "resolveAABBCollision"
    )
    @ModifyExpressionValue(method = "@MixinSquared:Handler", at = @At(value = "FIELD", target = "Lnet/minecraft/class_703;TEMP_BOX:Ldev/ryanhcode/sable/companion/math/BoundingBox3d;", opcode = Opcodes.GETSTATIC), remap = false)
    private static BoundingBox3d threadLocalCollisionBox(BoundingBox3d original) {
        // The static box passed in is dropped; every GETSTATIC of TEMP_BOX in the handler now
        // yields this thread's box.
        return asyncparticles$collisionBox.get();
    }

    @TargetHandler(
            mixin = "dev.ryanhcode.sable.mixin.particle.ParticleMixin",
            name = "lambda$resolveAABBCollision$0"
    )
    @ModifyExpressionValue(method = "@MixinSquared:Handler", at = @At(value = "FIELD", target = "Lnet/minecraft/class_703;TEMP_BOX:Ldev/ryanhcode/sable/companion/math/BoundingBox3d;", opcode = Opcodes.GETSTATIC), remap = false)
    private static BoundingBox3d threadLocalShapeCollisionBox(BoundingBox3d original) {
        // Same substitution inside the lambda, so it fills the same per-thread box its enclosing
        // handler uses.
        return asyncparticles$collisionBox.get();
    }
}
