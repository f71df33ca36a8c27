/*
 * Empty marker type; ParticlePipeline casts layer objects to it for keys.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration;

public interface IParticleRenderKey {
}
