// Stand-in for Minecraft's ShaderInstance (class_5944): a shader known by its vertex format, optionally backed
// by a GL program that apply (method_34586) binds and clear (method_34585) unbinds.
package net.minecraft;

import org.lwjgl.opengl.GL20C;

public class class_5944 {
    private final class_293 vertexFormat;
    private final int program;

    public class_5944(class_293 vertexFormat) {
        this(vertexFormat, 0);
    }

    public class_5944(class_293 vertexFormat, int program) {
        this.vertexFormat = vertexFormat;
        this.program = program;
    }

    public class_293 method_35786() {
        return vertexFormat;
    }

    public void method_34586() {
        if (program != 0) GL20C.glUseProgram(program);
    }

    public void method_34585() {
        if (program != 0) GL20C.glUseProgram(0);
    }
}
