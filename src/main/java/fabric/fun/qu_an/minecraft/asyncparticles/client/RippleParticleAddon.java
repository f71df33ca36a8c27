/*
 * Lets code outside the particle class hand a ripple its facing normal.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client;

import org.joml.Vector3f;

/** On ParticleRain's ripple: the world-space normal it faces, for ripples on tilted ship water. */
public interface RippleParticleAddon {
    void asyncedParticles$setNormal(Vector3f normal);
}
