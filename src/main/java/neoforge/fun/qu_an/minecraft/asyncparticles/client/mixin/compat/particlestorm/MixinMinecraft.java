/*
 * At the start of Minecraft.close, calls ParticleStormCompat.close, before the rest of close runs.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.mixin.compat.particlestorm;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm.ParticleStormCompat;

import net.minecraft.client.Minecraft;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Minecraft.class)
public abstract class MixinMinecraft {
    /**
     * remap is false, so the target is looked up by the literal name close without name remapping.
     */
    @Inject(method = "close", at = @At("HEAD"), remap = false)
    private void releaseRenderer(CallbackInfo ci) {
        ParticleStormCompat.close();
    }
}
