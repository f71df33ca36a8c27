/*
 * Describes a packed vertex layout: each element's offset is the sum of the sizes before it, and
 * the total is the vertex size. For example, sizes 12, 4 and 8 give offsets 0, 12 and 16 and a
 * size of 24.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration;

import com.mojang.blaze3d.platform.GlStateManager;

public class ParticleVertexFormat
{
    private final ParticleVertexFormatElement[] elements;
    private final int[] offsets;
    private final int size;

    public ParticleVertexFormat(ParticleVertexFormatElement ...elements) {
        this.offsets = new int[elements.length];
        int offset = 0;

        for(int i = 0; i < elements.length; ++i) {
            this.offsets[i] = offset;
            offset += elements[i].size();
        }

        this.elements = elements;
        this.size = offset;
    }

    public void glSetupBufferState() {
        for(int i = 0; i < this.elements.length; ++i)
        {
            // The attribute index is the element's position, and every element uses the whole
            // vertex size as its stride.
            GlStateManager._enableVertexAttribArray(i);
            this.elements[i].setupBufferState(this.getVertexSize(), this.offsets[i], i);
        }
    }

    public int getVertexSize() {
        return this.size;
    }
}
