package fabric.fun.qu_an.minecraft.asyncparticles.client.addon;

/**
 * A particle that keeps its light value: refresh reads it from the level, getCachedLight returns
 * the value last read.
 */
public interface LightCachedParticleAddon {
    void asyncparticles$refresh();

    int asyncparticles$getCachedLight();
}
