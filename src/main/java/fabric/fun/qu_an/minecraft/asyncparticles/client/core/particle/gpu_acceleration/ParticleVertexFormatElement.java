/*
 * One attribute of a ParticleVertexFormat, taking its type's size times count bytes.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration;

import net.minecraft.class_296;

import org.jetbrains.annotations.Nullable;

public record ParticleVertexFormatElement(int uv,
                                          class_296.class_297 type,
                                          @Nullable class_296.class_298 usage,
                                          int count)
{
    public void setupBufferState(int stride, int offset, int attributeIndex) {
        // Without a usage, the element still takes space in the vertex but sets up no attribute.
        if (this.usage == null) return;
        this.usage.field_20783.setupBufferState(this.count, this.type.method_1390(), stride, offset, attributeIndex);
    }

    public int size() {
        // For example, a type of size 4 with a count of 3 gives 12.
        return this.type.method_1391() * this.count;
    }

    @Override
    @Nullable
    public class_296.class_298 usage()
    {
        return usage;
    }
}
