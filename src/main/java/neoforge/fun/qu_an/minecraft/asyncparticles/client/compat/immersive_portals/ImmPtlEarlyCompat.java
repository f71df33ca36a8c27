/*
 * AVAILABLE is computed once at class load and is true only when IMMERSIVE_PORTALS_LOADED is set
 * and isImmersivePortalsMixinEnabled returns true.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.ModListHelper;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.config.MixinConfigHelper;

public final class ImmPtlEarlyCompat {
    public static final boolean AVAILABLE = ModListHelper.IMMERSIVE_PORTALS_LOADED && MixinConfigHelper.isImmersivePortalsMixinEnabled();
}
