// Stand-in for Minecraft's VertexFormatElement: component Type and Usage;
// a usage's setup state (setupState) makes the real glVertexAttribPointer / glVertexAttribIPointer call.
package com.mojang.blaze3d.vertex;

import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GL30C;

public class VertexFormatElement {
    private final Type type;
    private final int count;

    public VertexFormatElement(int index, Type type, Usage usage, int count) {
        this.type = type;
        this.count = count;
    }

    public int getByteSize() {
        return type.getSize() * count;
    }

    public enum Type {
        FLOAT(4, GL11C.GL_FLOAT),
        UBYTE(1, GL11C.GL_UNSIGNED_BYTE),
        BYTE(1, GL11C.GL_BYTE),
        USHORT(2, GL11C.GL_UNSIGNED_SHORT),
        SHORT(2, GL11C.GL_SHORT),
        UINT(4, GL11C.GL_UNSIGNED_INT),
        INT(4, GL11C.GL_INT);

        private final int size;
        private final int glType;

        Type(int size, int glType) {
            this.size = size;
            this.glType = glType;
        }

        public int getSize() {
            return size;
        }

        public int getGlType() {
            return glType;
        }
    }

    public enum Usage {
        POSITION((count, glType, stride, offset, index) ->
                GL20C.glVertexAttribPointer(index, count, glType, false, stride, offset)),
        NORMAL((count, glType, stride, offset, index) ->
                GL20C.glVertexAttribPointer(index, count, glType, true, stride, offset)),
        COLOR((count, glType, stride, offset, index) ->
                GL20C.glVertexAttribPointer(index, count, glType, true, stride, offset)),
        UV((count, glType, stride, offset, index) -> {
            if (glType == GL11C.GL_FLOAT) {
                GL20C.glVertexAttribPointer(index, count, glType, false, stride, offset);
            } else {
                GL30C.glVertexAttribIPointer(index, count, glType, stride, offset);
            }
        }),
        PADDING((count, glType, stride, offset, index) -> {
        }),
        GENERIC((count, glType, stride, offset, index) ->
                GL20C.glVertexAttribPointer(index, count, glType, false, stride, offset));

        public final SetupState setupState;

        Usage(SetupState setupState) {
            this.setupState = setupState;
        }

        // Sets the attribute pointer of one element for the bound vertex array and buffer.
        @FunctionalInterface
        public interface SetupState {
            void setupBufferState(int count, int glType, int stride, long offset, int index);
        }
    }
}
