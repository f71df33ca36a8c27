/*
 * Hooks Particle Storm's MolangParticleEngine at two points. At the end of each tick, when GPU
 * rendering is enabled in config, it passes the engine's grouped particles and the main camera to
 * ParticleStormCompat. At the start of removeAll it releases the compat renderer. The class does
 * not define the grouped-particle accessor from ParticleStormEngineAddon; another mixin on the
 * engine supplies it, such as the 1.4.x one.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.mixin.compat.neoforge.particlestorm;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm.ParticleStormCompat;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm.ParticleStormEngineAddon;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.config.ConfigHelper;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

import org.mesdag.particlestorm.particle.MolangParticleEngine;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MolangParticleEngine.class, remap = false)
public abstract class MixinMolangParticleEngine implements ParticleStormEngineAddon {
    @Inject(method = "tick", at = @At("TAIL"))
    private void publishTick(Minecraft minecraft, LocalPlayer player, CallbackInfo ci) {
        // The config is checked on every tick, so toggling it stops publishing on the next tick.
        if (ConfigHelper.isParticleStormGpuRendering()) {
            ParticleStormCompat.afterTick(asyncparticles$getGroupedParticles(), minecraft.gameRenderer.getMainCamera());
        }
    }

    @Inject(method = "removeAll", at = @At("HEAD"))
    private void releaseRenderer(CallbackInfo ci) {
        // Runs whether or not GPU rendering is enabled, so a renderer created before the option
        // was switched off is still released.
        ParticleStormCompat.release();
    }
}
