/*
 * Computed once at class load: support is on only when ModListHelper's version flag is set and the
 * Particle Storm mixin is enabled.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm;

import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.ModListHelper;
import fabric.fun.qu_an.minecraft.asyncparticles.client.config.MixinConfigHelper;

public class ParticleStormEarlyCompat {
    public static final boolean AVAILABLE = isSupportedVersion()
            && MixinConfigHelper.isParticleStormMixinEnabled();

    public static boolean isSupportedVersion() {
        return ModListHelper.PARTICLE_STORM_LATER_THAN_1_4_3_1;
    }
}
