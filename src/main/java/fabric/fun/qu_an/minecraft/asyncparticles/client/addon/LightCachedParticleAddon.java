/*
 * Call refresh first; otherwise getCachedLight returns whatever value was stored last.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.addon;

/** A particle that caches its light: refresh reads it, getCachedLight returns it. */
public interface LightCachedParticleAddon {
    void asyncparticles$refresh();

    int asyncparticles$getCachedLight();
}
