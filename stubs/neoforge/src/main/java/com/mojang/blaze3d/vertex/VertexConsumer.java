// Stand-in for Minecraft's VertexConsumer: the vertex calls a particle quad makes.
package com.mojang.blaze3d.vertex;

/**
 * Declares no overlay or normal calls, which Minecraft's VertexConsumer has.
 */
public interface VertexConsumer {
    VertexConsumer vertex(double x, double y, double z);

    VertexConsumer color(int r, int g, int b, int a);

    VertexConsumer uv(float u, float v);

    VertexConsumer uv2(int u, int v);

    void endVertex();

    default VertexConsumer color(float r, float g, float b, float a) {
        return color((int) (r * 255.0F), (int) (g * 255.0F), (int) (b * 255.0F), (int) (a * 255.0F));
    }

    default VertexConsumer uv2(int packedLight) {
        return uv2(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF);
    }
}
