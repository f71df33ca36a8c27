// Stand-in for Minecraft's ParticleTypes: the types the code spawns.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType SPLASH = new SimpleParticleType(false);

    private ParticleTypes() {
    }
}
