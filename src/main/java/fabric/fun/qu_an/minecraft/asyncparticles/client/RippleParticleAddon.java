package fabric.fun.qu_an.minecraft.asyncparticles.client;

import org.joml.Vector3f;

/**
 * Implemented on ParticleRain's ripple particle: the world-space normal the ripple is drawn facing,
 * for ripples on ship water that is not level.
 */
public interface RippleParticleAddon {
    void asyncedParticles$setNormal(Vector3f normal);
}
