/*
 * Hooks GameRenderer so that the ParticleStorm and vanilla GPU paths both start their frame inside
 * renderLevel, and, for every compute stage but PARTICLE_RENDERING, also get their dispatch here.
 * Under PARTICLE_RENDERING the dispatch is left to the particle engine's render pass.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.mixin.core;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm.ParticleStormCompat;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.config.ComputeExecutionStage;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.config.ConfigHelper;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.VanillaGpuParticles;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

import com.llamalad7.mixinextras.sugar.Local;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Starts each frame of the GPU renderers; unless the stage is PARTICLE_RENDERING, their compute pass
 * runs here too. Closes the vanilla renderer at game exit.
 */
@Mixin(GameRenderer.class)
public abstract class MixinGameRenderer {
    @Shadow
    public abstract Camera getMainCamera();

    // After the frame's camera set-up, so the compute pass sees this frame's camera.
    @Inject(method = "renderLevel", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/Camera;setup(Lnet/minecraft/world/level/BlockGetter;Lnet/minecraft/world/entity/Entity;ZZF)V", shift = At.Shift.AFTER))
    private void beginFrame(CallbackInfo ci, @Local(argsOnly = true) float partialTick) {
        // beginFrame runs before compute for both paths, so the dispatch below is not skipped as a
        // repeat of an earlier frame's.
        ParticleStormCompat.beginFrame(partialTick);
        VanillaGpuParticles.beginFrame(partialTick);
        if (ConfigHelper.getComputeExecutionStage() != ComputeExecutionStage.PARTICLE_RENDERING) {
            // Both paths use the main camera just set up and the partialTick of renderLevel
            // itself.
            ParticleStormCompat.compute(getMainCamera(), partialTick);
            VanillaGpuParticles.compute(getMainCamera(), partialTick);
        }
    }

    // Minecraft's close runs this one, with or without ParticleStorm.
    @Inject(method = "close", at = @At("HEAD"), remap = false)
    private void closeRenderer(CallbackInfo ci) {
        // Only the vanilla renderer is closed here; nothing is closed for ParticleStorm.
        VanillaGpuParticles.close();
    }
}
