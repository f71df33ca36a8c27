/*
 * Output map of one compute pass: totalCount particles, plus the layer and particle range to draw
 * for each render key. GlTfParticleRenderer turns a slice into six indices per particle.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration;

import net.minecraft.client.particle.ParticleRenderType;

import org.jetbrains.annotations.Nullable;

import java.util.Map;

/** Where each render key's particles lie in the output, in particles (four vertices each). */
public record ParticleLayout(int totalCount, Map<IParticleRenderKey, Slice> slices) {
    public static ParticleLayout of(int totalCount, Map<IParticleRenderKey, Slice> slices) {
        return new ParticleLayout(totalCount, slices);
    }

    @Nullable
    public Slice getSlice(IParticleRenderKey key) {
        // Null for a key with no particles; render then draws nothing for that layer.
        return slices.get(key);
    }

    public record Slice(ParticleRenderType layer, int offset, int count) {
    }
}
