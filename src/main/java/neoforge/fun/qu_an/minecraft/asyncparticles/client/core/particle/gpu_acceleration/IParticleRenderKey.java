/*
 * Empty marker type that keys the per-layer slices of a particle layout.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration;

public interface IParticleRenderKey {
}
