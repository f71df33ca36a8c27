// Stand-in for Minecraft's BufferBuilder: begun and ended around a layer; the vertices go nowhere.
package com.mojang.blaze3d.vertex;

public class BufferBuilder implements VertexConsumer {
    private boolean building;

    public void begin(VertexFormat.Mode mode, VertexFormat format) {
        if (building) {
            throw new IllegalStateException("Already building!");
        }
        this.building = true;
    }

    public void end() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        this.building = false;
    }

    /**
     * Vertex data is dropped here, while Minecraft writes each element into the builder's byte
     * buffer.
     */
    @Override
    public VertexConsumer vertex(double x, double y, double z) {
        return this;
    }

    @Override
    public VertexConsumer color(int r, int g, int b, int a) {
        return this;
    }

    @Override
    public VertexConsumer uv(float u, float v) {
        return this;
    }

    @Override
    public VertexConsumer uv2(int u, int v) {
        return this;
    }

    @Override
    public void endVertex() {
    }
}
