// Stand-in for Minecraft's BufferBuilder: a native buffer (buffer, MemoryUtil) that collects
// vertices between begin and end; nothing is uploaded.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryUtil;

public class BufferBuilder implements VertexConsumer {
    protected ByteBuffer buffer;
    private int next;
    private int vertices;
    private boolean building;
    private VertexFormat.Mode mode;
    private VertexFormat format;

    public BufferBuilder(int capacity) {
        this.buffer = MemoryUtil.memAlloc(capacity);
    }

    public void begin(VertexFormat.Mode mode, VertexFormat format) {
        if (building) {
            throw new IllegalStateException("Already building!");
        }
        this.building = true;
        this.mode = mode;
        this.format = format;
        this.next = 0;
        this.vertices = 0;
    }

    public void end() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        this.building = false;
    }

    private void ensure(int bytes) {
        if (next + bytes > buffer.capacity()) {
            buffer = MemoryUtil.memRealloc(buffer, Math.max(buffer.capacity() * 2, next + bytes + 256));
        }
    }

    @Override
    public VertexConsumer vertex(double x, double y, double z) {
        ensure(12);
        buffer.putFloat(next, (float) x).putFloat(next + 4, (float) y).putFloat(next + 8, (float) z);
        next += 12;
        return this;
    }

    @Override
    public VertexConsumer color(int r, int g, int b, int a) {
        ensure(4);
        buffer.put(next, (byte) r).put(next + 1, (byte) g).put(next + 2, (byte) b).put(next + 3, (byte) a);
        next += 4;
        return this;
    }

    @Override
    public VertexConsumer uv(float u, float v) {
        ensure(8);
        buffer.putFloat(next, u).putFloat(next + 4, v);
        next += 8;
        return this;
    }

    @Override
    public VertexConsumer uv2(int u, int v) {
        ensure(4);
        buffer.putShort(next, (short) u).putShort(next + 2, (short) v);
        next += 4;
        return this;
    }

    @Override
    public void endVertex() {
        vertices++;
    }
}
