// Stand-in for Minecraft's VertexFormat (class_293) and its draw Mode (class_5596).
package net.minecraft;

import java.util.List;

public class class_293 {
    private final int vertexSize;

    public class_293(class_296... elements) {
        this.vertexSize = List.of(elements).stream().mapToInt(class_296::method_1387).sum();
    }

    public int method_1362() {
        return vertexSize;
    }

    public enum class_5596 {
        // TRIANGLES
        field_27379,
        // QUADS
        field_27382
    }
}
