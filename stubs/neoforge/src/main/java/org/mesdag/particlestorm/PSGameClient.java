// Stand-in for ParticleStorm's PSGameClient: its additive and blended render types.
package org.mesdag.particlestorm;

import net.minecraft.client.particle.ParticleRenderType;

public final class PSGameClient {
    public static final ParticleRenderType PARTICLE_ADD_2 = ParticleRenderType.create("PARTICLE_ADD_2");
    public static final ParticleRenderType PARTICLE_BLEND_2 = ParticleRenderType.create("PARTICLE_BLEND_2");

    private PSGameClient() {
    }
}
