/*
 * Per-particle accessors: a generation stamp that isGpuParticle compares with the current tick,
 * plus billboard size, current and previous rotations, and light at a partial tick.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.addon.GpuParticleAddon;

public interface ParticleStormParticle extends GpuParticleAddon {
    long asyncparticles$getGpuGeneration();
    void asyncparticles$setGpuGeneration(long generation);

    float[] asyncparticles$getBillboardSize();
    float asyncparticles$getXRot();
    float asyncparticles$getYRot();
    float asyncparticles$getXRotO();
    float asyncparticles$getYRotO();
    int asyncparticles$getParticleStormLight(float partialTick);
}
