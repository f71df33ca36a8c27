/*
 * Runs one set of particles through both the transform-feedback renderer and the compute renderer
 * and checks that their vertex output agrees. assertSameOutput builds both renderers over one
 * pipeline with capacity 256 and drives each through the same call sequence inside a single Vulkan
 * frame. It then renders the two layers on the Vulkan side, reads the GL output buffer back by
 * reflection, and compares each layer's slice with the matching entry of Renderer.draws. The test
 * calls it twice: with 73 plain particles through ParticlePipeline, then with one particle per
 * facing mode plus one more through ParticleStormPipeline.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.vulkan;

import static org.junit.jupiter.api.Assertions.*;

import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm.ParticleStormPipeline;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleRenderKey;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.ParticlePipeline;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.GlTfParticleRenderer;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.IGlParticlePipeline;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1058;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3999;
import net.minecraft.class_4003;
import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.vulkanmod.vulkan.Renderer;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL15C;
import org.lwjgl.system.MemoryUtil;
import org.mesdag.particlestorm.particle.EmitterPreset;
import org.mesdag.particlestorm.particle.FacingCameraMode;
import org.mesdag.particlestorm.particle.MolangParticleInstance;
import org.mesdag.particlestorm.particle.ParticleEmitter;

// Compute output on lavapipe equals transform-feedback output on llvmpipe, seen from a turned, moved camera.
public class VkCompParticleRendererTest {
    /**
     * Tick origin for both renderers and the anchor every test particle is placed from; the camera
     * itself stands at CAM + (0.5, -0.25, 1).
     */
    static final class_243 CAM = new class_243(100, 64, -50);
    static final class_3999 OPAQUE = class_3999.field_17828, TRANSLUCENT = class_3999.field_17829;

    /**
     * The intersection bound lets one pipeline instance serve both backends, so both renderers lay
     * out the same particles from the same code.
     */
    static <C, P extends IGlParticlePipeline<C> & IVkParticlePipeline<C>> void assertSameOutput(
            P pipeline, List<class_4003> opaque, List<class_4003> translucent) throws ReflectiveOperationException {
        // Offsetting the camera from the tick origin and turning it (30, -20) puts both
        // translation and rotation into the compared numbers; an unmoved, unturned camera could
        // hide a mismatch in either.
        class_4184 camera = new class_4184();
        camera.setPosition(CAM.method_1031(0.5, -0.25, 1));
        camera.setRotation(30, -20);
        var gl = new GlTfParticleRenderer<>(256, pipeline);
        var vk = new VkCompParticleRenderer<>(256, pipeline);
        // Both renderers run inside one beginFrame/endFrame pair, and the loop gives them the
        // identical sequence prepareBuffer, tick, flushBufferAndSwap, beginFrame, compute at
        // partial tick 0.25.
        Renderer.beginFrame();
        for (var renderer : List.of(gl, vk)) {
            renderer.prepareBuffer();
            renderer.tick(CAM, Map.of(OPAQUE, opaque, TRANSLUCENT, translucent));
            renderer.flushBufferAndSwap(CAM);
            renderer.beginFrame(0.25F);
            renderer.compute(camera, 0.25F);
        }
        // The order of these two calls fixes the indices read below: draw 0 is compared with the
        // opaque slice and draw 1 with the translucent one.
        vk.render(OPAQUE);
        vk.render(TRANSLUCENT);
        Renderer.endFrame();
        var field = GlTfParticleRenderer.class.getDeclaredField("outputBuffer");
        field.setAccessible(true);
        // Room for the full capacity: 256 quads of 112 bytes, each quad four vertices of 28 bytes.
        ByteBuffer glOut = MemoryUtil.memAlloc(256 * 112);
        GL15C.glBindBuffer(GL15C.GL_ARRAY_BUFFER, field.getInt(gl));
        GL15C.glGetBufferSubData(GL15C.GL_ARRAY_BUFFER, 0, glOut);
        for (int i = 0; i < 2; i++) {
            // Slice offsets count quads, so a slice's first byte in glOut is offset * 112; a slice
            // at offset 70, for example, starts at byte 7840.
            var slice = gl.awaitCompute().getSlice((IParticleRenderKey) (i == 0 ? OPAQUE : TRANSLUCENT));
            Renderer.Draw draw = Renderer.draws.get(i);
            // Four vertices per particle, so 3 translucent particles must come out as 12 Vulkan
            // vertices.
            assertEquals(slice.count() * 4, draw.vertexCount());
            // Walks every 4-byte word of the slice, and b % 28 gives the word's place inside its
            // 28-byte vertex: places 0 to 16 hold five floats, and places 20 and 24 hold packed
            // words. For b = 48, 48 % 28 = 20, which is the second vertex's colour word and is
            // compared exactly.
            for (int b = 0; b < draw.vertexCount() * 28; b += 4) {
                int expected = glOut.getInt(slice.offset() * 112 + b);
                int actual = MemoryUtil.memGetInt(draw.buffer().ptr + draw.offset() + b);
                // Position and UV as floats, colour and light exactly.
                if (b % 28 < 20) assertEquals(Float.intBitsToFloat(expected), Float.intBitsToFloat(actual), 1e-4, "byte " + b);
                else assertEquals(expected, actual, "byte " + b);
            }
        }
        MemoryUtil.memFree(glOut);
        gl.close();
        vk.close();
    }

    @Test
    void outputMatchesOpenGl() throws ReflectiveOperationException {
        class_310 mc = new class_310();
        class_638 level = new class_638();
        mc.method_1481(level);
        try {
            // 70 + 3 vanilla particles: a full and a partial work group, then another batch.
            List<class_4003> vanilla = new ArrayList<>();
            // Each particle takes its position, values and colour from its index, so two particles
            // written to swapped slots would differ in the comparison; particle 72, for instance,
            // sits 21.6 blocks along x from CAM.
            for (int n = 0; n < 73; n++) {
                int i = n;
                vanilla.add(new class_4003(level, CAM.field_1352 + i * 0.3, CAM.field_1351 + 2, CAM.field_1350 + 3 - i * 0.1) {
                    {
                        field_3858 -= 0.5;
                        field_3839 = i * 0.2F;
                        method_3084(i / 80F, 0.5F, 1);
                        method_18141(new class_1058(0.1F, 0.3F, 0.2F, 0.4F));
                    }

                    @Override
                    public class_3999 method_18122() {
                        return i < 70 ? OPAQUE : TRANSLUCENT;
                    }
                });
            }
            // The sublists line up with method_18122's split at index 70, so each list given to
            // tick holds only particles of its own layer.
            assertSameOutput(new ParticlePipeline(), vanilla.subList(0, 70), vanilla.subList(70, 73));

            // ParticleStorm: every facing mode, turned, moving; the last one faces the camera unturned.
            FacingCameraMode[] modes = FacingCameraMode.values();
            List<class_4003> storm = new ArrayList<>();
            // Runs one past the last mode: index modes.length becomes the translucent ROTATE_XYZ
            // particle with rotation 0, while the others are opaque and turned by 0.3.
            for (int i = 0; i <= modes.length; i++) {
                var p = new MolangParticleInstance(level, CAM.field_1352 + i, CAM.field_1351 + 1, CAM.field_1350 + 4,
                        new ParticleEmitter(new EmitterPreset(), false), i < modes.length ? OPAQUE : TRANSLUCENT) {
                    {
                        method_18141(new class_1058(0.5F, 0.75F, 0.25F, 0.5F));
                    }
                };
                // Sizes grow with the index (height 0.25 + i * 0.1), so no two particles share a
                // quad shape.
                p.setFacing(i < modes.length ? modes[i] : FacingCameraMode.ROTATE_XYZ, new Vector3f(1, 2, 3));
                p.setBillboardSize(0.5F, 0.25F + i * 0.1F);
                p.setMotion(0.1, 0.2, -0.1);
                // The rotation is set once before method_3070 and again after it with twice the
                // values, first 0.3 and 0.15, then 0.6 and 0.3, so the particle's state differs
                // across that call; for the last particle both settings are 0.
                float rotation = i < modes.length ? 0.3F : 0;
                p.setRotation(rotation, rotation * 0.5F);
                p.method_3070();
                p.setRotation(rotation * 2, rotation);
                storm.add(p);
            }
            assertSameOutput(new ParticleStormPipeline(), storm.subList(0, modes.length), storm.subList(modes.length, modes.length + 1));
        } finally {
            // Closing in finally releases the Minecraft instance even when a comparison fails.
            mc.close();
        }
    }
}
