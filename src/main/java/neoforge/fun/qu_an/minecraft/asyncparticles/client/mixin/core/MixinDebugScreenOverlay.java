/*
 * Adds ParticleStorm compat's debug text to the debug screen's game information list, one list
 * entry per line of the text. Nothing is added when the early switch is off or the text is empty,
 * so debugInfo is never called without the switch.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.mixin.core;

import java.util.List;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm.ParticleStormCompat;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm.ParticleStormEarlyCompat;

import net.minecraft.client.gui.components.DebugScreenOverlay;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DebugScreenOverlay.class)
public abstract class MixinDebugScreenOverlay {
    // ParticleStorm's lines, if its compat is on, follow the game information.
    @Inject(method = "getGameInformation", at = @At("RETURN"))
    private void addParticleStormInfo(CallbackInfoReturnable<List<String>> cir) {
        if (!ParticleStormEarlyCompat.AVAILABLE) return;
        String info = ParticleStormCompat.debugInfo();
        // Lines are added to the returned list in place: the text a and b on two lines adds two
        // entries.
        if (!info.isEmpty()) cir.getReturnValue().addAll(List.of(info.split("\n")));
    }
}
