// Stand-in for ParticleStorm's MolangParticleEngine on Fabric: particles live in the vanilla engine,
// this one keeps the emitters.
package org.mesdag.particlestorm.particle;

import java.util.ArrayList;
import java.util.List;

public class MolangParticleEngine {
    public static final MolangParticleEngine INSTANCE = new MolangParticleEngine();

    private final List<ParticleEmitter> emitters = new ArrayList<>();

    public void addEmitter(ParticleEmitter emitter) {
        emitters.add(emitter);
    }

    public int totalEmitterCount() {
        return emitters.size();
    }
}
