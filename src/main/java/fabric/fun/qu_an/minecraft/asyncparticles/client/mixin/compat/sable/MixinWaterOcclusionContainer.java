/*
 * Cancels the static getContainer lookup at its head on the particle thread and makes it return
 * null, so particle-thread callers always get null and must cope with it; other threads run the
 * lookup unchanged.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.mixin.compat.sable;

import dev.ryanhcode.sable.sublevel.water_occlusion.WaterOcclusionContainer;

import fabric.fun.qu_an.minecraft.asyncparticles.client.util.ThreadUtil;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * 粒子线程上不查询 occlusion container，直接返回 null。
 */
@Mixin(value = WaterOcclusionContainer.class, remap = false)
public class MixinWaterOcclusionContainer {
    @Inject(method = "getContainer", at = @At("HEAD"), cancellable = true)
    private static void skipWorkerLookup(CallbackInfoReturnable<WaterOcclusionContainer<?>> cir) {
        if (ThreadUtil.isOnParticleThread()) {
            cir.setReturnValue(null);
        }
    }
}
