/*
 * Marks a key that groups particles into batches; the default layer() only works when the
 * implementing object is itself a ParticleRenderType.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration;

import net.minecraft.client.particle.ParticleRenderType;

public interface IParticleBatchKey {
    default ParticleRenderType layer() {
        return (ParticleRenderType) this;
    }
}
