// Stand-in for Minecraft's VertexFormatElement (class_296): component Type (class_297) and Usage (class_298);
// a usage's setup state (field_20783) makes the real glVertexAttribPointer / glVertexAttribIPointer call.
package net.minecraft;

import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GL30C;

public class class_296 {
    private final class_297 type;
    private final int count;

    public class_296(int index, class_297 type, class_298 usage, int count) {
        this.type = type;
        this.count = count;
    }

    public int method_1387() {
        return type.method_1391() * count;
    }

    public enum class_297 {
        // FLOAT
        field_1623(4, GL11C.GL_FLOAT),
        // UBYTE
        field_1624(1, GL11C.GL_UNSIGNED_BYTE),
        // BYTE
        field_1621(1, GL11C.GL_BYTE),
        // USHORT
        field_1622(2, GL11C.GL_UNSIGNED_SHORT),
        // SHORT
        field_1625(2, GL11C.GL_SHORT),
        // UINT
        field_1619(4, GL11C.GL_UNSIGNED_INT),
        // INT
        field_1617(4, GL11C.GL_INT);

        private final int size;
        private final int glType;

        class_297(int size, int glType) {
            this.size = size;
            this.glType = glType;
        }

        public int method_1391() {
            return size;
        }

        public int method_1390() {
            return glType;
        }
    }

    public enum class_298 {
        // POSITION
        field_1633((count, glType, stride, offset, index) ->
                GL20C.glVertexAttribPointer(index, count, glType, false, stride, offset)),
        // NORMAL
        field_1635((count, glType, stride, offset, index) ->
                GL20C.glVertexAttribPointer(index, count, glType, true, stride, offset)),
        // COLOR
        field_1632((count, glType, stride, offset, index) ->
                GL20C.glVertexAttribPointer(index, count, glType, true, stride, offset)),
        // UV
        field_1636((count, glType, stride, offset, index) -> {
            if (glType == GL11C.GL_FLOAT) {
                GL20C.glVertexAttribPointer(index, count, glType, false, stride, offset);
            } else {
                GL30C.glVertexAttribIPointer(index, count, glType, stride, offset);
            }
        }),
        // PADDING
        field_1629((count, glType, stride, offset, index) -> {
        }),
        // GENERIC
        field_1628((count, glType, stride, offset, index) ->
                GL20C.glVertexAttribPointer(index, count, glType, false, stride, offset));

        public final class_4573 field_20783;

        class_298(class_4573 setupState) {
            this.field_20783 = setupState;
        }

        // Sets the attribute pointer of one element for the bound vertex array and buffer.
        @FunctionalInterface
        public interface class_4573 {
            void setupBufferState(int count, int glType, int stride, long offset, int index);
        }
    }
}
