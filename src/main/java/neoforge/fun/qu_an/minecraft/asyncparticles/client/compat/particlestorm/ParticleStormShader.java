/*
 * Holds two transform-feedback vertex programs, one simple camera-facing and one general, that
 * expand the records written by ParticleStormPipeline into four interleaved corners each. The
 * single instance compiles both programs on first use of INSTANCE. If the second program fails,
 * the first is deleted before the error is rethrown. setup makes one program current and uploads
 * partial tick, camera offset and the camera's left and up vectors, plus the camera rotation for
 * the general program.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.backend.Backends;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.ShaderCompiler;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.lwjgl.opengl.GL20C;
import org.lwjgl.opengl.GL30C;

/// OpenGL transform-feedback shaders for the ParticleStorm quad path: a simple camera-facing
/// variant and a general one.
public final class ParticleStormShader {
    /**
     * Creating this instance compiles both programs, so INSTANCE must first be touched on a thread
     * with a current GL context.
     */
    public static final ParticleStormShader INSTANCE = new ParticleStormShader();

    /**
     * Uniform locations are looked up once after linking. A uniform a program lacks gets -1, and
     * GL ignores uploads to -1.
     */
    private record Shader(int program, int partialTick, int cameraOffset, int cameraRotation,
            int cameraLeft, int cameraUp) {}

    private final Shader cameraRotationShader;
    private final Shader normalShader;

    private ParticleStormShader() {
        cameraRotationShader = createShader("facing_screen_quad.vert");
        // If the second program fails, the first is deleted so that no GL program is left behind.
        try {
            normalShader = createShader("common_quad.vert");
        } catch (RuntimeException | Error e) {
            GL20C.glDeleteProgram(cameraRotationShader.program());
            throw e;
        }
    }

    private static Shader createShader(String vertexShader) {
        int program = ShaderCompiler.createShaderProgram(GL20C.GL_VERTEX_SHADER,
                "/assets/asyncparticles/compat/particlestorm/" + vertexShader, id -> {
                    // Indices 0 to 9 must match the attribute order of
                    // ParticleStormPipeline.INPUT, so a change on one side must be made on the
                    // other too.
                    String[] attributes = {"OldPosition", "Position", "Size", "UVMin", "UVMax",
                            "Color", "Light", "OldRotation", "RotationAndMode", "Facing"};
                    for (int index = 0; index < attributes.length; index++) {
                        GL20C.glBindAttribLocation(id, index, attributes[index]);
                    }
                    // Four corners, each with position, UV, color and light, are captured
                    // interleaved into one buffer.
                    Backends.glTf.glTransformFeedbackVaryings(id, new String[]{
                            "Position_0", "UV0_0", "Color_0", "UV2_0",
                            "Position_1", "UV0_1", "Color_1", "UV2_1",
                            "Position_2", "UV0_2", "Color_2", "UV2_2",
                            "Position_3", "UV0_3", "Color_3", "UV2_3"
                    }, GL30C.GL_INTERLEAVED_ATTRIBS);
                });
        try {
            return new Shader(program, GL20C.glGetUniformLocation(program, "PartialTick"),
                    GL20C.glGetUniformLocation(program, "CameraOffset"),
                    GL20C.glGetUniformLocation(program, "CameraRotation"),
                    GL20C.glGetUniformLocation(program, "CameraLeft"),
                    GL20C.glGetUniformLocation(program, "CameraUp"));
        } catch (RuntimeException | Error e) {
            // A failed lookup deletes the already linked program before rethrowing.
            GL20C.glDeleteProgram(program);
            throw e;
        }
    }

    public void setup(boolean cameraOnly, Camera camera, float partialTicks, Vec3 snapshotCameraPos) {
        var selectedShader = cameraOnly ? cameraRotationShader : normalShader;
        GL20C.glUseProgram(selectedShader.program());
        GL20C.glUniform1f(selectedShader.partialTick(), partialTicks);
        // Records are relative to the snapshot camera, so this offset moves them to the live
        // camera. The y value is raised by 0.0001.
        GL20C.glUniform3f(selectedShader.cameraOffset(), (float) (snapshotCameraPos.x - camera.getPosition().x),
                (float) (snapshotCameraPos.y - camera.getPosition().y) + 0.0001f,
                (float) (snapshotCameraPos.z - camera.getPosition().z));
        // Only the general program gets the camera rotation.
        if (!cameraOnly) {
            var rot = camera.rotation();
            GL20C.glUniform4f(selectedShader.cameraRotation(), rot.x, rot.y, rot.z, rot.w);
        }
        var left = camera.getLeftVector();
        var up = camera.getUpVector();
        GL20C.glUniform3f(selectedShader.cameraLeft(), left.x, left.y, left.z);
        GL20C.glUniform3f(selectedShader.cameraUp(), up.x, up.y, up.z);
    }
}
