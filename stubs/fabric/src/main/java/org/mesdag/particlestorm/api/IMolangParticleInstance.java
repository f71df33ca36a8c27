// Stand-in for ParticleStorm's IMolangParticleInstance: what a ParticleStorm particle tells about
// its emitter, attachment, level and facing direction.
package org.mesdag.particlestorm.api;

import net.minecraft.class_638;

import org.joml.Vector3f;
import org.mesdag.particlestorm.particle.ParticleEmitter;

public interface IMolangParticleInstance {
    ParticleEmitter getEmitter();

    // What the particle follows (an entity in the real mod), null when free.
    Object getAttached();

    class_638 getLevel();

    Vector3f getFacingDirection();
}
