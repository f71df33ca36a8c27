/*
 * Gives a Particle Rain ripple an optional surface normal. When one is set, the rotation passed to
 * renderRotatedQuad is swapped for one that turns the quad's face toward that normal.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.mixin.fabric.particlerain_vs;

import fabric.fun.qu_an.minecraft.asyncparticles.client.RippleParticleAddon;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

import pigcart.particlerain.particle.RippleParticle;

/** A ripple on ship water lies in the water's surface: once a normal is set, the quad faces it instead of up. */
@Mixin(RippleParticle.class)
public abstract class MixinRippleParticle implements RippleParticleAddon {
    /**
     * Null until set, and when null the ripple renders with its original rotation.
     */
    @Unique
    private Vector3f asyncparticles$normal;

    @Override
    public void asyncedParticles$setNormal(Vector3f normal) {
        // Stores the reference without copying it, so later changes to the caller's vector change
        // the facing.
        asyncparticles$normal = normal;
    }

    /**
     * Index 2 is the Quaternionf argument of renderRotatedQuad.
     */
    @ModifyArg(method = "method_3074", at = @At(value = "INVOKE", target = "Lpigcart/particlerain/particle/RippleParticle;renderRotatedQuad(Lnet/minecraft/class_4588;Lnet/minecraft/class_4184;Lorg/joml/Quaternionf;F)V"), index = 2)
    private Quaternionf asyncparticles$faceNormal(Quaternionf rotation) {
        // Read once into a local, so the null check and the rotation use the same vector.
        Vector3f normal = asyncparticles$normal;
        // The quad's face is its +z side.
        return normal == null ? rotation : rotation.rotationTo(0.0F, 0.0F, 1.0F, normal.x, normal.y, normal.z);
    }
}
