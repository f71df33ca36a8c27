/*
 * Adds two per-particle ints to every class_703. The first is a light value, recomputed by refresh
 * from the level at the block holding the particle's current position. The second is a colour slot
 * that OpalLight reads and writes. The particle engine calls refresh after each particle's tick,
 * so the light lags the particle's movement by at most that tick.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.mixin.core.particle.light_cache;

import fabric.fun.qu_an.minecraft.asyncparticles.client.addon.LightCachedParticleAddon;
import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.opallight.OpalLightParticleAddon;

import net.minecraft.class_2338;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_761;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/** The particle's light, read by refresh (Sable wraps its getLightColor call), and OpalLight's predicted colour. */
@Mixin(class_703.class)
public abstract class MixinParticle_LightCache implements LightCachedParticleAddon, OpalLightParticleAddon {
    @Shadow
    @Final
    public class_638 field_3851;
    @Shadow
    public double field_3874;
    @Shadow
    public double field_3854;
    @Shadow
    public double field_3871;
    /**
     * Holds 0 until the first refresh.
     */
    @Unique
    private int asyncparticles$cachedLight;
    /**
     * Holds 0 until something calls setCachedColor; nothing in this class ever writes it.
     */
    @Unique
    private int asyncparticles$cachedColor;

    @Override
    public void asyncparticles$refresh() {
        // Queries the level on every call. It has no caching or dirty check of its own; callers
        // decide how often it runs.
        asyncparticles$cachedLight = class_761.method_23794(field_3851, class_2338.method_49637(field_3874, field_3854, field_3871));
    }

    @Override
    public int asyncparticles$getCachedLight() {
        return asyncparticles$cachedLight;
    }

    @Override
    public int asyncparticles$getCachedColor() {
        return asyncparticles$cachedColor;
    }

    @Override
    public void asyncparticles$setCachedColor(int color) {
        asyncparticles$cachedColor = color;
    }
}
