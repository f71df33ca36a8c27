// Stand-in for Minecraft's BufferBuilder (class_287): collects vertices in a native buffer (field_1555) between
// begin (method_1328) and end (method_1326); nothing is uploaded.
package net.minecraft;

import java.nio.ByteBuffer;

import org.lwjgl.system.MemoryUtil;

public class class_287 implements class_4588 {
    protected ByteBuffer field_1555;
    private int next;
    private boolean building;

    public class_287(int capacity) {
        this.field_1555 = MemoryUtil.memAlloc(capacity);
    }

    /**
     * Mode and format are ignored; each vertex call below writes fixed-size data at the cursor, in
     * call order.
     */
    public void method_1328(class_293.class_5596 mode, class_293 format) {
        if (building) {
            throw new IllegalStateException("Already building!");
        }
        this.building = true;
        this.next = 0;
    }

    public void method_1326() {
        if (!building) {
            throw new IllegalStateException("Not building!");
        }
        this.building = false;
    }

    private void ensure(int bytes) {
        if (next + bytes > field_1555.capacity()) {
            field_1555 = MemoryUtil.memRealloc(field_1555, Math.max(field_1555.capacity() * 2, next + bytes + 256));
        }
    }

    @Override
    public class_4588 method_22912(double x, double y, double z) {
        ensure(12);
        field_1555.putFloat(next, (float) x).putFloat(next + 4, (float) y).putFloat(next + 8, (float) z);
        next += 12;
        return this;
    }

    @Override
    public class_4588 method_1336(int r, int g, int b, int a) {
        ensure(4);
        field_1555.put(next, (byte) r).put(next + 1, (byte) g).put(next + 2, (byte) b).put(next + 3, (byte) a);
        next += 4;
        return this;
    }

    @Override
    public class_4588 method_22913(float u, float v) {
        ensure(8);
        field_1555.putFloat(next, u).putFloat(next + 4, v);
        next += 8;
        return this;
    }

    @Override
    public class_4588 method_22921(int u, int v) {
        ensure(4);
        field_1555.putShort(next, (short) u).putShort(next + 2, (short) v);
        next += 4;
        return this;
    }

    /**
     * Empty, while Minecraft checks that every element of the vertex was written and then counts
     * the vertex.
     */
    @Override
    public void method_1344() {
    }
}
