package neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.ModListHelper;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.config.MixinConfigHelper;

public class ParticleStormEarlyCompat {
    /**
     * Evaluated once, when the class is initialised. It needs both a supported ParticleStorm
     * version and the mixin enabled in config.
     */
    public static final boolean AVAILABLE = isSupportedVersion() && MixinConfigHelper.isParticleStormMixinEnabled();

    public static boolean isSupportedVersion() {
        return ModListHelper.PARTICLE_STORM_LATER_THAN_1_4_3_1;
    }
}
