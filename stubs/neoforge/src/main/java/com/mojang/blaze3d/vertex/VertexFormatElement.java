// Stand-in for Minecraft's VertexFormatElement: component Type and Usage;
// a usage's setupState makes the real glVertexAttribPointer / glVertexAttribIPointer call.
package com.mojang.blaze3d.vertex;

import org.lwjgl.opengl.GL11C;
import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GL30C;

public class VertexFormatElement {
    /**
     * Only three of Minecraft's component types.
     */
    public enum Type {
        FLOAT(4, GL11C.GL_FLOAT),
        UBYTE(1, GL11C.GL_UNSIGNED_BYTE),
        SHORT(2, GL11C.GL_SHORT);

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

    /**
     * Only three usages with no clear state, and each setup only sets the pointer, where
     * Minecraft's usages also enable the attribute array.
     */
    public enum Usage {
        COLOR((count, glType, stride, offset, index) ->
                GL20C.glVertexAttribPointer(index, count, glType, true, stride, offset)),
        UV((count, glType, stride, offset, index) -> {
            if (glType == GL11C.GL_FLOAT) {
                GL20C.glVertexAttribPointer(index, count, glType, false, stride, offset);
            } else {
                GL30C.glVertexAttribIPointer(index, count, glType, stride, offset);
            }
        }),
        GENERIC((count, glType, stride, offset, index) ->
                GL20C.glVertexAttribPointer(index, count, glType, false, stride, offset));

        public final SetupState setupState;

        Usage(SetupState setupState) {
            this.setupState = setupState;
        }

        @FunctionalInterface
        public interface SetupState {
            void setupBufferState(int count, int glType, int stride, long offset, int index);
        }
    }
}
