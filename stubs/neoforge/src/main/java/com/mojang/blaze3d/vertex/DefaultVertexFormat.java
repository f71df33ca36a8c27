// Stand-in for Minecraft's DefaultVertexFormat: the particle format.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
    /**
     * An empty format, where Minecraft's particle format holds position, UV, color and light
     * elements.
     */
    public static final VertexFormat PARTICLE = new VertexFormat();
}
