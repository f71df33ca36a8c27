/*
 * Gives every Particle Rain weather particle a box, captured when construction finishes, for ship
 * collision. It also adds a flag that makes render return before drawing anything. The particle
 * itself keeps ticking while hidden; only its draw call is cancelled.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.mixin.fabric.particlerain_vs;

import net.minecraft.class_238;
import net.minecraft.class_4003;
import net.minecraft.class_4184;
import net.minecraft.class_4588;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import pigcart.particlerain.particle.WeatherParticle;

/** Base of the rain and snow mixins: their ship collision box and the flag hiding a landed flake. */
@Mixin(WeatherParticle.class)
public abstract class MixinWeatherParticle extends class_4003 {
    // Moves with the particle's box; for ship collision only.
    @Unique
    protected class_238 asyncparticles$weathersAABB;
    /**
     * False by default, so a new particle is drawn until something sets the flag.
     */
    @Unique
    protected boolean asyncparticles$invisible;

    /**
     * This constructor exists only so the class can extend class_4003.
     */
    protected MixinWeatherParticle(class_638 clientLevel, double x, double y, double z) {
        super(clientLevel, x, y, z);
    }

    @Inject(method = "<init>", at = @At("RETURN"))
    private void asyncparticles$initWeathersAABB(CallbackInfo ci) {
        // Runs at RETURN, so the box is taken after the constructor has set the position.
        asyncparticles$weathersAABB = method_3064();
    }

    @Inject(method = "method_3074", at = @At("HEAD"), cancellable = true)
    private void asyncparticles$skipInvisible(class_4588 buffer, class_4184 camera, float partialTicks, CallbackInfo ci) {
        if (asyncparticles$invisible) {
            // Cancelling at HEAD skips the whole draw, including any vertices it would write.
            ci.cancel();
        }
    }
}
