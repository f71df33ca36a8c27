/*
 * Runs the same particles through an OpenGL transform-feedback renderer and a Vulkan compute
 * renderer for one frame, then compares their vertex output word by word. assertSameOutput drives
 * both with the same call sequence: prepareBuffer, tick, flushBufferAndSwap, beginFrame, compute.
 * It then reads the GL output buffer back through reflection and checks each Vulkan draw that
 * Renderer recorded against the matching GL slice. The test feeds it 73 vanilla particles split
 * across two render types, then ParticleStorm particles covering every facing mode.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.vulkan;

import static org.junit.jupiter.api.Assertions.*;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm.ParticleStormPipeline;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleRenderKey;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.ParticlePipeline;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.GlTfParticleRenderer;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.IGlParticlePipeline;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.phys.Vec3;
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
     * Origin passed to tick and flushBufferAndSwap; all test particles are placed relative to it.
     */
    static final Vec3 CAM = new Vec3(100, 64, -50);
    static final ParticleRenderType OPAQUE = ParticleRenderType.PARTICLE_SHEET_OPAQUE, TRANSLUCENT = ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;

    /**
     * P must be both a GL and a Vulkan pipeline, so one instance serves both renderers.
     */
    static <C, P extends IGlParticlePipeline<C> & IVkParticlePipeline<C>> void assertSameOutput(
            P pipeline, List<TextureSheetParticle> opaque, List<TextureSheetParticle> translucent) throws ReflectiveOperationException {
        Camera camera = new Camera();
        // The camera sits off CAM by (0.5, -0.25, 1) and is turned 30 by -20, so the camera pose
        // differs from the origin the particles were ticked against.
        camera.setPosition(CAM.add(0.5, -0.25, 1));
        camera.setRotation(30, -20);
        // Both renderers get a capacity of 256 particles, which is the size glOut is allocated for
        // below.
        var gl = new GlTfParticleRenderer<>(256, pipeline);
        var vk = new VkCompParticleRenderer<>(256, pipeline);
        Renderer.beginFrame();
        // Both renderers go through identical calls with partial tick 0.25, so any difference
        // comes from the compute path.
        for (var renderer : List.of(gl, vk)) {
            renderer.prepareBuffer();
            renderer.tick(CAM, Map.of(OPAQUE, opaque, TRANSLUCENT, translucent));
            renderer.flushBufferAndSwap(CAM);
            renderer.beginFrame(0.25F);
            renderer.compute(camera, 0.25F);
        }
        // Only the Vulkan side draws; the loop below takes draws 0 and 1 to be these two calls, in
        // this order.
        vk.render(OPAQUE);
        vk.render(TRANSLUCENT);
        Renderer.endFrame();
        // outputBuffer is private, so its GL buffer name is read by reflection.
        var field = GlTfParticleRenderer.class.getDeclaredField("outputBuffer");
        field.setAccessible(true);
        // 112 bytes per particle is four vertices of 28 bytes, matching vertexCount = count * 4
        // and the stride checked below.
        ByteBuffer glOut = MemoryUtil.memAlloc(256 * 112);
        GL15C.glBindBuffer(GL15C.GL_ARRAY_BUFFER, field.getInt(gl));
        // LWJGL reads as many bytes as glOut has remaining, from offset 0.
        GL15C.glGetBufferSubData(GL15C.GL_ARRAY_BUFFER, 0, glOut);
        for (int i = 0; i < 2; i++) {
            var slice = gl.awaitCompute().getSlice((IParticleRenderKey) (i == 0 ? OPAQUE : TRANSLUCENT));
            Renderer.Draw draw = Renderer.draws.get(i);
            assertEquals(slice.count() * 4, draw.vertexCount());
            for (int b = 0; b < draw.vertexCount() * 28; b += 4) {
                // slice.offset() counts particles, so it is scaled by 112 bytes to reach the
                // slice's first vertex.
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
        Minecraft mc = new Minecraft();
        ClientLevel level = new ClientLevel();
        mc.setLevel(level);
        try {
            // 70 + 3 vanilla particles: a full and a partial work group, then another batch.
            List<TextureSheetParticle> vanilla = new ArrayList<>();
            for (int n = 0; n < 73; n++) {
                int i = n;
                vanilla.add(new TextureSheetParticle(level, CAM.x + i * 0.3, CAM.y + 2, CAM.z + 3 - i * 0.1) {
                    {
                        // Moving the previous x back 0.5 makes the previous and current positions
                        // differ, so the partial tick has an effect.
                        xo -= 0.5;
                        roll = i * 0.2F;
                        // The red channel stays below 1, reaching 72 / 80 = 0.9 at most.
                        setColor(i / 80F, 0.5F, 1);
                        setSprite(new TextureAtlasSprite(0.1F, 0.3F, 0.2F, 0.4F));
                    }

                    @Override
                    public ParticleRenderType getRenderType() {
                        // The first 70 particles are opaque and the last 3 translucent, matching
                        // the sublists passed at the end.
                        return i < 70 ? OPAQUE : TRANSLUCENT;
                    }
                });
            }
            assertSameOutput(new ParticlePipeline(), vanilla.subList(0, 70), vanilla.subList(70, 73));

            // ParticleStorm: every facing mode, turned, moving; the last one faces the camera unturned.
            FacingCameraMode[] modes = FacingCameraMode.values();
            List<TextureSheetParticle> storm = new ArrayList<>();
            // Runs modes.length + 1 times; the extra particle is the translucent one.
            for (int i = 0; i <= modes.length; i++) {
                var p = new MolangParticleInstance(level, CAM.x + i, CAM.y + 1, CAM.z + 4,
                        new ParticleEmitter(new EmitterPreset(), false), i < modes.length ? OPAQUE : TRANSLUCENT) {
                    {
                        setSprite(new TextureAtlasSprite(0.5F, 0.75F, 0.25F, 0.5F));
                    }
                };
                p.setFacing(i < modes.length ? modes[i] : FacingCameraMode.ROTATE_XYZ, new Vector3f(1, 2, 3));
                p.setBillboardSize(0.5F, 0.25F + i * 0.1F);
                p.setMotion(0.1, 0.2, -0.1);
                // Rotation is set once before tick and again, doubled, after it, so the two values
                // differ: 0.3 then 0.6 for the turned particles, and 0 both times for the last.
                float rotation = i < modes.length ? 0.3F : 0;
                p.setRotation(rotation, rotation * 0.5F);
                p.tick();
                p.setRotation(rotation * 2, rotation);
                storm.add(p);
            }
            assertSameOutput(new ParticleStormPipeline(), storm.subList(0, modes.length), storm.subList(modes.length, modes.length + 1));
        } finally {
            mc.close();
        }
    }
}
