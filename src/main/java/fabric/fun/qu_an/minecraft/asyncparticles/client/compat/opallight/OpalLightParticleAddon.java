/*
 * Per-particle storage for a predicted packed RGB color, where 0 means none is stored.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.compat.opallight;

public interface OpalLightParticleAddon {
    int asyncparticles$getCachedColor();

    void asyncparticles$setCachedColor(int color);
}
