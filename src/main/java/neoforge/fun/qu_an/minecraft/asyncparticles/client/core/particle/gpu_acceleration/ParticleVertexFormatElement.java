/*
 * One vertex attribute, which knows its byte size and how to bind its buffer state for a given
 * stride, offset and attribute index.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration;

import com.mojang.blaze3d.vertex.VertexFormatElement;

import org.jetbrains.annotations.Nullable;

/** One attribute of a ParticleVertexFormat: count values of type, set up as usage does it. */
public record ParticleVertexFormatElement(int uv,
                                          VertexFormatElement.Type type,
                                          @Nullable VertexFormatElement.Usage usage,
                                          int count) {
    public void setupBufferState(int stride, int offset, int attributeIndex) {
        // A null usage is padding.
        if (usage == null) return;
        usage.setupState.setupBufferState(count, type.getGlType(), stride, offset, attributeIndex);
    }

    public int size() {
        // For example, COLOR is four UBYTEs, 4 bytes, and VEC3F is three FLOATs, 12 bytes.
        return type.getSize() * count;
    }
}
