/*
 * Checks ParticleVertexFormat's vertex sizes, and that glSetupBufferState on IDENTITY_PARTICLE
 * enables exactly one vertex attribute per element, with the expected size, type, flags and offset
 * over a 28-byte stride. The GL checks run while a class_310 is open, and it is closed in finally.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration;

import static org.junit.jupiter.api.Assertions.*;
import static org.lwjgl.opengl.GL30C.*;

import net.minecraft.class_296;
import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

class ParticleVertexFormatTest {
    @Test
    void elementsArePackedBackToBackAndPaddingTakesSpace() {
        assertEquals(68, ParticleVertexFormats.RAW_PARTICLE.getVertexSize());
        assertEquals(28, ParticleVertexFormats.IDENTITY_PARTICLE.getVertexSize());
        var pad = new ParticleVertexFormatElement(0, class_296.class_297.field_1623, null, 1);
        assertEquals(20, new ParticleVertexFormat(ParticleVertexFormats.VEC3F, pad, ParticleVertexFormats.COLOR).getVertexSize());
    }

    @Test
    void glSetupEnablesOneAttributePerElementAtItsOffset() {
        class_310 mc = new class_310();
        try {
            // A fresh vertex array and buffer are bound, so every attribute read back comes from
            // this set-up and points at this buffer.
            int vao = glGenVertexArrays(), vbo = glGenBuffers();
            glBindVertexArray(vao);
            glBindBuffer(GL_ARRAY_BUFFER, vbo);
            ParticleVertexFormats.IDENTITY_PARTICLE.glSetupBufferState();
            // index: size, type, normalized, integer, offset (stride 28)
            int[][] expected = {{3, GL_FLOAT, 0, 0, 0}, {2, GL_FLOAT, 0, 0, 12}, {4, GL_UNSIGNED_BYTE, 1, 0, 20}, {2, GL_SHORT, 0, 1, 24}};
            for (int i = 0; i < 4; i++) {
                int[] e = expected[i];
                assertEquals(1, glGetVertexAttribi(i, GL_VERTEX_ATTRIB_ARRAY_ENABLED));
                assertEquals(e[0], glGetVertexAttribi(i, GL_VERTEX_ATTRIB_ARRAY_SIZE));
                assertEquals(e[1], glGetVertexAttribi(i, GL_VERTEX_ATTRIB_ARRAY_TYPE));
                assertEquals(e[2], glGetVertexAttribi(i, GL_VERTEX_ATTRIB_ARRAY_NORMALIZED));
                assertEquals(e[3], glGetVertexAttribi(i, GL_VERTEX_ATTRIB_ARRAY_INTEGER));
                assertEquals(28, glGetVertexAttribi(i, GL_VERTEX_ATTRIB_ARRAY_STRIDE));
                assertEquals(e[4], glGetVertexAttribPointer(i, GL_VERTEX_ATTRIB_ARRAY_POINTER));
                assertEquals(vbo, glGetVertexAttribi(i, GL_VERTEX_ATTRIB_ARRAY_BUFFER_BINDING));
            }
            // Index 4 stays disabled, so no attribute beyond the four elements is enabled.
            assertEquals(0, glGetVertexAttribi(4, GL_VERTEX_ATTRIB_ARRAY_ENABLED));
            assertEquals(GL_NO_ERROR, glGetError());
        } finally {
            mc.close();
        }
    }
}
