/*
 * Describes a packed vertex layout as an ordered list of elements. The constructor computes each
 * element's byte offset and the total stride once. glSetupBufferState then enables one GL vertex
 * attribute per element, using the element's position as the attribute index.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration;

import com.mojang.blaze3d.platform.GlStateManager;

public class ParticleVertexFormat {
    private final ParticleVertexFormatElement[] elements;
    private final int[] offsets;
    private final int size;

    public ParticleVertexFormat(ParticleVertexFormatElement... elements) {
        this.offsets = new int[elements.length];
        int offset = 0;
        // Offsets accumulate in order. For example, elements of 12, 4 and 8 bytes get offsets 0,
        // 12 and 16, with a size of 24.
        for (int i = 0, l = elements.length; i < l; i++) {
            this.offsets[i] = offset;
            offset += elements[i].size();
        }
        this.elements = elements;
        this.size = offset;
    }

    public void glSetupBufferState() {
        for (int i = 0, l = elements.length; i < l; i++) {
            ParticleVertexFormatElement element = elements[i];
            GlStateManager._enableVertexAttribArray(i);
            element.setupBufferState(getVertexSize(), offsets[i], i);
        }
    }

    public int getVertexSize() {
        return size;
    }
}
