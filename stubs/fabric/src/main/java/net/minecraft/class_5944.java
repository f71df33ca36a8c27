// Stand-in for Minecraft's ShaderInstance (class_5944): its vertex format; apply/clear do nothing.
package net.minecraft;

public class class_5944 {
    private final class_293 vertexFormat;
    public class_5944(class_293 vertexFormat) {
        this.vertexFormat = vertexFormat;
    }

    public class_293 method_35786() {
        return vertexFormat;
    }

    public void method_34586() {
    }

    public void method_34585() {
    }
}
