// Stand-in for Minecraft's VertexFormat and its draw Mode.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    private final int vertexSize;

    public VertexFormat(VertexFormatElement... elements) {
        this.vertexSize = List.of(elements).stream().mapToInt(VertexFormatElement::getByteSize).sum();
    }

    public int getVertexSize() {
        return vertexSize;
    }

    public enum Mode {
        TRIANGLES,
        QUADS
    }
}
