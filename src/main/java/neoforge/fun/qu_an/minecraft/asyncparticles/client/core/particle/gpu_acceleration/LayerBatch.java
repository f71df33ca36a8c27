/*
 * Offsets and counts for one batch key, measured in particles rather than bytes.
 * GlTfParticleRenderer fills tickOffset and tickCount while packing the tick region, and count
 * sums both regions.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration;

/**
 * One batch in the input buffer: ticked particles at tickOffset, appended ones at appendOffset of
 * the append region; the layout sets its output place.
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
