// Stand-in for Minecraft's VertexFormat (class_293) and its draw Mode (class_5596).
package net.minecraft;

public class class_293 {
    public enum class_5596 {
        // QUADS
        field_27382
    }
}
