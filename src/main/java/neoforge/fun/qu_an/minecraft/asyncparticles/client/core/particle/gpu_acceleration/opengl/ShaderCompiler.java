/*
 * Builds OpenGL shader programs from classpath resources and hands out raw SPIR-V bytes for
 * Vulkan; both go through one reader that throws when a resource is absent. createShaderProgram
 * compiles one stage, runs the caller's hook on the new program, links it, and in every outcome
 * detaches and deletes the shader object, so only the linked program is left for the caller to
 * own.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.function.IntConsumer;

import org.lwjgl.opengl.GL20C;

public final class ShaderCompiler {
    /**
     * Compiles a classpath shader into a new program; beforeLink binds attributes or varyings.
     * Throws with the GL log on failure.
     */
    public static int createShaderProgram(int shaderType, String resource, IntConsumer beforeLink) {
        int shader = GL20C.glCreateShader(shaderType);
        GL20C.glShaderSource(shader, new String(read(resource), StandardCharsets.UTF_8));
        GL20C.glCompileShader(shader);
        // The info log is read before glDeleteShader, because after deletion the shader name no
        // longer refers to anything.
        if (GL20C.glGetShaderi(shader, GL20C.GL_COMPILE_STATUS) == 0) {
            String log = GL20C.glGetShaderInfoLog(shader);
            GL20C.glDeleteShader(shader);
            throw new IllegalStateException("Failed to compile " + resource + ": " + log);
        }
        int program = GL20C.glCreateProgram();
        GL20C.glAttachShader(program, shader);
        // RuntimeException and Error are caught together, so a throwing beforeLink deletes the
        // program just as a link failure does; the finally step still detaches and deletes the
        // shader in every case.
        try {
            beforeLink.accept(program);
            GL20C.glLinkProgram(program);
            if (GL20C.glGetProgrami(program, GL20C.GL_LINK_STATUS) == 0) {
                throw new IllegalStateException("Failed to link " + resource + ": " + GL20C.glGetProgramInfoLog(program));
            }
        } catch (RuntimeException | Error e) {
            GL20C.glDeleteProgram(program);
            throw e;
        } finally {
            // A linked program keeps its executable without the shader object, so dropping the
            // shader here does not affect a successful return.
            GL20C.glDetachShader(program, shader);
            GL20C.glDeleteShader(shader);
        }
        return program;
    }

    public static byte[] readSpirv(String resource) {
        return read(resource);
    }

    private static byte[] read(String resource) {
        // Class.getResourceAsStream resolves a name without a leading slash against this class's
        // package, and returns null rather than throwing when nothing is found.
        try (InputStream in = ShaderCompiler.class.getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException("Missing resource " + resource);
            return in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ShaderCompiler() {
    }
}
