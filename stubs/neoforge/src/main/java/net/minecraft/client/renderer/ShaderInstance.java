// Stand-in for Minecraft's ShaderInstance: a shader known by its vertex format, with no GL program to bind.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

public class ShaderInstance {
    private final VertexFormat vertexFormat;

    public ShaderInstance(VertexFormat vertexFormat) {
        this.vertexFormat = vertexFormat;
    }

    public VertexFormat getVertexFormat() {
        return vertexFormat;
    }

    /**
     * Binds no program, unlike Minecraft's apply.
     */
    public void apply() {
    }

    public void clear() {
    }
}
