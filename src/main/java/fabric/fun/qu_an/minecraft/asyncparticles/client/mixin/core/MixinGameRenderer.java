/*
 * Hooks the frame render right after the camera is set up. It starts the frame for the
 * ParticleStorm and vanilla GPU renderers, in that order, and under most compute stages it also
 * runs their compute passes here, again ParticleStorm first. It also releases the vanilla GPU
 * renderer when the game renderer closes. The particle engine's layer drawing, which happens later
 * in the frame, relies on this frame state already being set.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.mixin.core;

import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm.ParticleStormCompat;
import fabric.fun.qu_an.minecraft.asyncparticles.client.config.ComputeExecutionStage;
import fabric.fun.qu_an.minecraft.asyncparticles.client.config.ConfigHelper;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.VanillaGpuParticles;

import net.minecraft.class_4184;
import net.minecraft.class_757;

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
@Mixin(class_757.class)
public abstract class MixinGameRenderer {
    /**
     * Gives access to the camera that was just set up. The compute calls pass it along with the
     * frame's partial tick.
     */
    @Shadow
    public abstract class_4184 method_19418();

    // After the frame's camera set-up, so the compute pass sees this frame's camera.
    @Inject(method = "method_3188", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_4184;method_19321(Lnet/minecraft/class_1922;Lnet/minecraft/class_1297;ZZF)V", shift = At.Shift.AFTER))
    private void beginFrame(CallbackInfo ci, @Local(argsOnly = true) float partialTick) {
        // Both renderers begin the frame before either one computes, so both compute calls see the
        // started frame.
        ParticleStormCompat.beginFrame(partialTick);
        VanillaGpuParticles.beginFrame(partialTick);
        // Under PARTICLE_RENDERING, this hook skips the compute calls and only starts the frame.
        if (ConfigHelper.getComputeExecutionStage() != ComputeExecutionStage.PARTICLE_RENDERING) {
            ParticleStormCompat.compute(method_19418(), partialTick);
            VanillaGpuParticles.compute(method_19418(), partialTick);
        }
    }

    // Minecraft's close runs this one, with or without ParticleStorm.
    @Inject(method = "close", at = @At("HEAD"), remap = false)
    private void closeRenderer(CallbackInfo ci) {
        // Only the vanilla renderer is closed here. ParticleStorm's state is released on level
        // change instead.
        VanillaGpuParticles.close();
    }
}
