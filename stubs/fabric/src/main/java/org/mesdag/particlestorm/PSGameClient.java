// Stand-in for ParticleStorm's PSGameClient: its additive and blended render types.
package org.mesdag.particlestorm;

import net.minecraft.class_3999;

public final class PSGameClient {
    public static final class_3999 PARTICLE_ADD = class_3999.create("PARTICLE_ADD");
    public static final class_3999 PARTICLE_BLEND = class_3999.create("PARTICLE_BLEND");

    private PSGameClient() {
    }
}
