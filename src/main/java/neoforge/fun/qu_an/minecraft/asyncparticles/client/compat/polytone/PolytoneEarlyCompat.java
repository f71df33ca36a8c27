/*
 * Holds a single flag, computed once when the class loads, that turns on the Polytone
 * compatibility path only when ModListHelper reports a supported Polytone version and the matching
 * mixin option is enabled.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.polytone;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.ModListHelper;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.config.MixinConfigHelper;

public class PolytoneEarlyCompat {
    public static final boolean AVAILABLE = isSupportedVersion() && MixinConfigHelper.isPolytoneMixinEnabled();

    public static boolean isSupportedVersion() {
        return ModListHelper.POLYTONE_LATER_THAN_5_1;
    }
}
