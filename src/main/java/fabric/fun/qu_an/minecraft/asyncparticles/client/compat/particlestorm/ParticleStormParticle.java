/*
 * ParticleStormCompat stamps and compares the generation to spot particles in the current GPU
 * snapshot; the other getters give billboard size, current and previous rotations, and light per
 * partial tick.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm;

import fabric.fun.qu_an.minecraft.asyncparticles.client.addon.GpuParticleAddon;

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
