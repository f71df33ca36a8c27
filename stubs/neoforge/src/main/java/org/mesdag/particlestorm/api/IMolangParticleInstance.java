// Stand-in for ParticleStorm's IMolangParticleInstance: a particle's emitter, attachment, level and facing.
package org.mesdag.particlestorm.api;

import net.minecraft.client.multiplayer.ClientLevel;

import org.joml.Vector3f;
import org.mesdag.particlestorm.particle.ParticleEmitter;

public interface IMolangParticleInstance {
    ParticleEmitter getEmitter();

    // What the particle follows, null when free (always here).
    Object getAttached();

    ClientLevel getLevel();

    Vector3f getFacingDirection();
}
