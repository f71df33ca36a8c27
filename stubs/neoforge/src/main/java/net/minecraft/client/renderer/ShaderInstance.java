// Stand-in for Minecraft's ShaderInstance: a shader known by its vertex format, optionally backed
// by a GL program that apply binds and clear unbinds.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;

import org.lwjgl.opengl.GL20C;

public class ShaderInstance {
    private final VertexFormat vertexFormat;
    private final int program;

    public ShaderInstance(VertexFormat vertexFormat) {
        this(vertexFormat, 0);
    }

    public ShaderInstance(VertexFormat vertexFormat, int program) {
        this.vertexFormat = vertexFormat;
        this.program = program;
    }

    public VertexFormat getVertexFormat() {
        return vertexFormat;
    }

    public void apply() {
        if (program != 0) GL20C.glUseProgram(program);
    }

    public void clear() {
        if (program != 0) GL20C.glUseProgram(0);
    }
}
