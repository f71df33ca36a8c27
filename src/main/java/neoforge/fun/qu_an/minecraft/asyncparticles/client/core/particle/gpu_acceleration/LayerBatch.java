package neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration;

/**
 * One batch of particles in the input buffer: the ticked ones at tickOffset, the appended ones at
 * appendOffset of the append region, and its place in the output set by the pipeline's layout.
 */
public class LayerBatch {
    public final IParticleBatchKey key;
    public int tickOffset;
    public int tickCount;
    public int appendOffset;
    public int appendCount;
    public int targetOffset;

    public LayerBatch(IParticleBatchKey key) {
        this.key = key;
    }

    public int count() {
        return tickCount + appendCount;
    }
}
