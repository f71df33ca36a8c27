/*
 * Stops Sable's water-occlusion container lookup on async particle threads: there getContainer is
 * answered with null at its head, while every other thread runs the original method.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.mixin.compat.sable;

import dev.ryanhcode.sable.sublevel.water_occlusion.WaterOcclusionContainer;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.util.ThreadUtil;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = WaterOcclusionContainer.class, remap = false)
public class MixinWaterOcclusionContainer {
    @Inject(method = "getContainer", at = @At("HEAD"), cancellable = true)
    private static void skipWorkerLookup(CallbackInfoReturnable<WaterOcclusionContainer<?>> cir) {
        // setReturnValue cancels the method before any of its body executes.
        if (ThreadUtil.isOnParticleThread()) {
            // returns null when executed on async particle thread
            cir.setReturnValue(null);
        }
    }
}
