/*
 * Decides the render backend by whether VulkanMod is loaded. It also routes the few OpenGL calls
 * the particle code needs through the shared gl and glTf instances, so callers use one entry point
 * instead of calling LWJGL directly.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.core.backend;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.ModListHelper;

import org.lwjgl.opengl.GL14C;
import org.lwjgl.opengl.GL30C;
import org.lwjgl.opengl.GL45C;

/** The render backend: VulkanMod's when it is loaded, otherwise OpenGL. */
public final class Backends {
    public static final Gl gl = new Gl();
    public static final GlTf glTf = new GlTf();

    public static boolean isVk() {
        return ModListHelper.VULKANMOD_LOADED;
    }

    public static final class Gl {
        public void glMultiDrawArrays(int mode, int[] first, int[] count) {
            GL14C.glMultiDrawArrays(mode, first, count);
        }
    }

    public static final class GlTf {
        public void glBindTransformFeedbackBufferRange(int transformFeedback, int index, int buffer, long offset, long size) {
            // An id of 0 binds through the indexed transform-feedback target of whichever feedback
            // object is bound. Any other id names an object for the direct-state call, which needs
            // GL 4.5.
            if (transformFeedback == 0) {
                GL30C.glBindBufferRange(GL30C.GL_TRANSFORM_FEEDBACK_BUFFER, index, buffer, offset, size);
            } else {
                GL45C.glTransformFeedbackBufferRange(transformFeedback, index, buffer, offset, size);
            }
        }

        public void glTransformFeedbackVaryings(int program, String[] varyings, int bufferMode) {
            GL30C.glTransformFeedbackVaryings(program, varyings, bufferMode);
        }
    }

    private Backends() {
    }
}
