/*
 * Computed once when the class initializes. It is true only when Immersive Portals is loaded and
 * its mixin is enabled in the config.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals;

import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.ModListHelper;
import fabric.fun.qu_an.minecraft.asyncparticles.client.config.MixinConfigHelper;

public final class ImmPtlEarlyCompat {
    public static final boolean AVAILABLE = ModListHelper.IMMERSIVE_PORTALS_LOADED &&
        MixinConfigHelper.isImmersivePortalsMixinEnabled();
}
