/*
 * Holds two linked GL vertex-shader programs for the transform-feedback path:
 * facing_screen_quad.vert for frames where every batch is camera-only, and common_quad.vert
 * otherwise. Both bind the ten INPUT attributes to locations 0 to 9 and capture sixteen
 * interleaved varyings, four per output corner. setup picks one program, binds it and uploads the
 * per-frame uniforms. Both are created when INSTANCE is initialized, so a current GL context is
 * needed at that point.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm;

import fabric.fun.qu_an.minecraft.asyncparticles.client.core.backend.Backends;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.ShaderCompiler;

import net.minecraft.class_243;
import net.minecraft.class_4184;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GL30C;

public final class ParticleStormShader {
    public static final ParticleStormShader INSTANCE = new ParticleStormShader();

    /**
     * Program id plus its cached uniform locations. A location of -1 for a missing uniform makes
     * the matching glUniform call a no-op in GL.
     */
    private record Shader(
            int program,
            int partialTick,
            int cameraOffset,
            int cameraRotation,
            int cameraLeft,
            int cameraUp
    ) {
    }

    private final Shader normalShader;
    private final Shader cameraRotationShader;

    private ParticleStormShader() {
        // If the second program fails, the first is deleted before rethrowing, so no program is
        // left behind.
        cameraRotationShader = createShader("facing_screen_quad.vert");
        try {
            normalShader = createShader("common_quad.vert");
        } catch (RuntimeException | Error e) {
            GL20C.glDeleteProgram(cameraRotationShader.program());
            throw e;
        }
    }

    private static Shader createShader(String file) {
        int program = ShaderCompiler.createShaderProgram(
                GL20C.GL_VERTEX_SHADER,
                "/assets/asyncparticles/compat/particlestorm/" + file,
                id -> {
                    // Index i becomes attribute location i. The order must match INPUT and the
                    // byte offsets used by extractBatch.
                    String[] inputs = {
                            "OldPosition", "Position", "Size", "UVMin", "UVMax",
                            "Color", "Light", "OldRotation", "RotationAndMode", "Facing"
                    };
                    for (int i = 0; i < inputs.length; i++) {
                        GL20C.glBindAttribLocation(id, i, inputs[i]);
                    }
                    // Interleaved capture writes each corner's position, UV0, color and UV2
                    // together into one buffer, repeated for corners 0 to 3.
                    Backends.glTf.glTransformFeedbackVaryings(id, new String[] {
                            "Position_0", "UV0_0", "Color_0", "UV2_0",
                            "Position_1", "UV0_1", "Color_1", "UV2_1",
                            "Position_2", "UV0_2", "Color_2", "UV2_2",
                            "Position_3", "UV0_3", "Color_3", "UV2_3"
                    }, GL30C.GL_INTERLEAVED_ATTRIBS);
                }
        );
        // If looking up the uniforms throws, the just-linked program is deleted before rethrowing.
        try {
            return new Shader(
                    program,
                    GL20C.glGetUniformLocation(program, "PartialTick"),
                    GL20C.glGetUniformLocation(program, "CameraOffset"),
                    GL20C.glGetUniformLocation(program, "CameraRotation"),
                    GL20C.glGetUniformLocation(program, "CameraLeft"),
                    GL20C.glGetUniformLocation(program, "CameraUp")
            );
        } catch (RuntimeException | Error e) {
            GL20C.glDeleteProgram(program);
            throw e;
        }
    }

    public void setup(boolean cameraOnly, class_4184 camera, float deltaTick, class_243 cameraPos) {
        // cameraOnly is the Context flag set by buildGlLayout.
        Shader shader = cameraOnly ? cameraRotationShader : normalShader;
        GL20C.glUseProgram(shader.program());
        GL20C.glUniform1f(shader.partialTick(), deltaTick);
        // Snapshot camera minus render camera, which moves the snapshot-relative positions from
        // extractBatch to the render camera. The y component gets the same 0.0001 nudge as the
        // Vulkan push constants.
        GL20C.glUniform3f(
                shader.cameraOffset(),
                (float) (cameraPos.field_1352 - camera.method_19326().field_1352),
                (float) (cameraPos.field_1351 - camera.method_19326().field_1351) + 0.0001F,
                (float) (cameraPos.field_1350 - camera.method_19326().field_1350)
        );
        // Only the general shader receives the camera rotation.
        if (!cameraOnly) {
            Quaternionf rotation = camera.method_23767();
            GL20C.glUniform4f(shader.cameraRotation(), rotation.x, rotation.y, rotation.z, rotation.w);
        }
        Vector3f left = camera.method_35689();
        Vector3f up = camera.method_19336();
        GL20C.glUniform3f(shader.cameraLeft(), left.x, left.y, left.z);
        GL20C.glUniform3f(shader.cameraUp(), up.x, up.y, up.z);
    }
}
