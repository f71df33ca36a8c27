/*
 * Compiles the vertex program used for transform feedback, once. Before the program links, it
 * binds each input attribute to its RAW_PARTICLE location and declares sixteen interleaved
 * outputs, four attributes for each of the four corners; GL applies both settings only at link
 * time. After use(), setup loads the partial tick, the camera's left and up vectors and the camera
 * offset as uniforms.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.backend.Backends;

import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GL30C;

/** Expands each RAW_PARTICLE vertex into four IDENTITY_PARTICLE vertices. Created on first use (needs a GL context). */
public final class ParticleTransformFeedbackShader {
    /**
     * Built when the class initialises, so the first access must happen on a thread with a current
     * GL context.
     */
    public static final ParticleTransformFeedbackShader INSTANCE = new ParticleTransformFeedbackShader();

    private final int program;
    private final int partialTick;
    private final int cameraLeft;
    private final int cameraUp;
    private final int cameraOffset;

    private ParticleTransformFeedbackShader() {
        program = ShaderCompiler.createShaderProgram(
                GL20C.GL_VERTEX_SHADER,
                "/assets/asyncparticles/particle_gpu_acceleration/particle_transform_feedback.vert",
                id -> {
                    // Location i is element i of ParticleVertexFormats.RAW_PARTICLE.
                    String[] inputs = {
                            "OldPosition", "Position", "Size", "UVMin", "UVMax",
                            "OldColor", "Color", "Light", "Roll"
                    };
                    for (int i = 0; i < inputs.length; i++) {
                        // Location i gets the i-th name. For example, Color at location 6 is the
                        // second COLOR element, the current colour at byte 52.
                        GL20C.glBindAttribLocation(id, i, inputs[i]);
                    }
                    // Interleaved in this order, each corner matches IDENTITY_PARTICLE (position,
                    // UV0, colour, UV2, 28 bytes), so one point writes 112 bytes of output.
                    Backends.glTf.glTransformFeedbackVaryings(id, new String[] {
                            "Position_0", "UV0_0", "Color_0", "UV2_0",
                            "Position_1", "UV0_1", "Color_1", "UV2_1",
                            "Position_2", "UV0_2", "Color_2", "UV2_2",
                            "Position_3", "UV0_3", "Color_3", "UV2_3"
                    }, GL30C.GL_INTERLEAVED_ATTRIBS);
                }
        );
        // Locations are looked up once. GL returns -1 for a name the program does not have, and
        // glUniform ignores -1.
        partialTick = GL20C.glGetUniformLocation(program, "PartialTick");
        cameraLeft = GL20C.glGetUniformLocation(program, "CameraLeft");
        cameraUp = GL20C.glGetUniformLocation(program, "CameraUp");
        cameraOffset = GL20C.glGetUniformLocation(program, "CameraOffset");
    }

    public void use() {
        GL20C.glUseProgram(program);
    }

    /** The offset moves positions from their origin to the current camera; use() must come first. */
    public void setup(float partialTick,
                      float leftX, float leftY, float leftZ,
                      float upX, float upY, float upZ,
                      float offsetX, float offsetY, float offsetZ) {
        // Uniforms go to the program that is current when this is called, which is why use() must
        // come first.
        GL20C.glUniform1f(this.partialTick, partialTick);
        GL20C.glUniform3f(cameraLeft, leftX, leftY, leftZ);
        GL20C.glUniform3f(cameraUp, upX, upY, upZ);
        GL20C.glUniform3f(cameraOffset, offsetX, offsetY, offsetZ);
    }
}
