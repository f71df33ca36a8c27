// Stand-in for Minecraft's ParticleOptions: names its particle type.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
