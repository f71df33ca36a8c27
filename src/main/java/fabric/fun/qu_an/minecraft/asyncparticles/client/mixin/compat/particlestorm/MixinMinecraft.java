/*
 * Hooks the start of class_310's close so that ParticleStormCompat.close runs before the original
 * method body. With remap = false, Mixin looks up the name close exactly as written.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.mixin.compat.particlestorm;

import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm.ParticleStormCompat;

import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_310.class)
public abstract class MixinMinecraft {
    @Inject(method = "close", at = @At("HEAD"), remap = false)
    private void releaseRenderer(CallbackInfo ci) {
        ParticleStormCompat.close();
    }
}
