// Stand-in for Minecraft's VertexFormatElement (class_296): Type (class_297) and Usage (class_298), whose
// setup state (field_20783) makes the real glVertexAttrib(I)Pointer call.
package net.minecraft;

import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GL30C;

public class class_296 {
    public enum class_297 {
        // FLOAT
        field_1623(4, GL11C.GL_FLOAT),
        // UBYTE
        field_1624(1, GL11C.GL_UNSIGNED_BYTE),
        // SHORT
        field_1625(2, GL11C.GL_SHORT);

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

    /**
     * Each setup state only sets the attribute pointer; Minecraft's also enables the attribute
     * array first, so here the caller must enable it.
     */
    public enum class_298 {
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
        // GENERIC
        field_1628((count, glType, stride, offset, index) ->
                GL20C.glVertexAttribPointer(index, count, glType, false, stride, offset));

        public final class_4573 field_20783;

        class_298(class_4573 setupState) {
            this.field_20783 = setupState;
        }

        @FunctionalInterface
        public interface class_4573 {
            void setupBufferState(int count, int glType, int stride, long offset, int index);
        }
    }
}
