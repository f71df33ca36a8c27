// Stand-in for Minecraft's VertexFormat (known by identity here) and its draw Mode.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
    /**
     * Only QUADS, where Minecraft's Mode has several draw modes.
     */
    public enum Mode {
        QUADS
    }
}
