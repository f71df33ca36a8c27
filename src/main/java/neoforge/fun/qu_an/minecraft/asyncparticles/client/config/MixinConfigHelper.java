/*
 * Reads the mixin.* switches through ConfigHelper.flag. The first of these calls therefore
 * initialises ConfigHelper, which reads the settings file or creates it with defaults.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.config;

/** The switches for the compat mixins, read before the mixins apply (from the same settings file). */
public final class MixinConfigHelper {
    public static boolean isParticleStormMixinEnabled() {
        return ConfigHelper.flag("mixin.particleStorm");
    }

    public static boolean isImmersivePortalsMixinEnabled() {
        return ConfigHelper.flag("mixin.immersivePortals");
    }

    public static boolean isPolytoneMixinEnabled() {
        return ConfigHelper.flag("mixin.polytone");
    }
}
