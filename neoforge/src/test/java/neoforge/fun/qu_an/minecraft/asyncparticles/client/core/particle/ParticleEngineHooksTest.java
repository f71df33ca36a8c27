/*
 * Runs Minecraft's particle engine with the GPU hooks in place. The first test ticks and renders
 * three kinds of opaque particle and a ParticleStorm one, then counts which still draw on the CPU
 * and reads the debug lines. The second checks that the compute pass places a quad using the
 * camera set up inside the same renderLevel. mc and world are static and shared, with the second
 * test replacing world by a new level, and close clears ParticleStorm's engine before closing
 * Minecraft.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.List;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.GpuPipelinesTest;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.VanillaGpuParticles;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.GlTfParticleRenderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mesdag.particlestorm.particle.EmitterPreset;
import org.mesdag.particlestorm.particle.MolangParticleEngine;
import org.mesdag.particlestorm.particle.MolangParticleInstance;
import org.mesdag.particlestorm.particle.ParticleEmitter;

public class ParticleEngineHooksTest {
    static Minecraft mc;
    static ClientLevel world;

    @BeforeAll
    static void open() {
        mc = new Minecraft();
        world = new ClientLevel();
        mc.setLevel(world);
    }

    @AfterAll
    static void close() {
        MolangParticleEngine.INSTANCE.removeAll();
        mc.close();
    }

    // Opaque-sheet particles that count their CPU draws: a texture-sheet one drawn by Minecraft's quad,
    // which asks for its light once a draw, one drawing its own quad, and a plain one.
    static class Sheet extends TextureSheetParticle {
        /**
         * Counts each CPU draw: Sheet counts through getLightColor, while the other two count
         * through render.
         */
        int drawn;

        Sheet() {
            super(world, 1, 2, 3);
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
        }

        @Override
        protected int getLightColor(float partialTick) {
            drawn++;
            return super.getLightColor(partialTick);
        }
    }

    /**
     * OwnQuad replaces render, so it never reaches the getLightColor count and counts each draw
     * itself.
     */
    static class OwnQuad extends Sheet {
        @Override
        public void render(VertexConsumer buffer, Camera camera, float partialTick) {
            drawn++;
        }
    }

    static class Plain extends Particle {
        int drawn;

        Plain() {
            super(world, 1, 2, 3);
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
        }

        @Override
        public void render(VertexConsumer buffer, Camera camera, float partialTick) {
            drawn++;
        }
    }

    @Test
    void tickSendsPlainQuadsToTheGpuAndDebugTextCountsParticleStorm() {
        Sheet sheet = new Sheet();
        Sheet ownQuad = new OwnQuad();
        Plain plain = new Plain();
        mc.particleEngine.add(sheet);
        mc.particleEngine.add(ownQuad);
        mc.particleEngine.add(plain);
        // One emitter holding one translucent particle gives both ParticleStorm debug counts below
        // the value 1.
        ParticleEmitter emitter = new ParticleEmitter(new EmitterPreset(), false);
        MolangParticleEngine.INSTANCE.addEmitter(emitter);
        MolangParticleEngine.INSTANCE.add(new MolangParticleInstance(world, 1, 2, 3, emitter, ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT));

        mc.tick();
        MolangParticleEngine.INSTANCE.tick(mc, null);
        // The counters are reset after the ticks, so only draws made by renderLevel count; plain
        // is not reset and must still end at 1.
        sheet.drawn = ownQuad.drawn = 0;
        mc.gameRenderer.renderLevel(0.5F, 0L, new PoseStack());

        // Sheet stays at 0 because its quad went the GPU way, while the particle with its own
        // render and the plain one are each drawn once on the CPU.
        assertEquals(0, sheet.drawn);
        assertEquals(1, ownQuad.drawn);
        assertEquals(1, plain.drawn);
        List<String> debug = new DebugScreenOverlay().getGameInformation();
        // debug::toString prints every line when a match fails.
        assertTrue(debug.contains("ParticleStorm GPU-selected particles: 1, GPU buffer capacity: 256,"), debug::toString);
        assertTrue(debug.contains("ParticleStorm particles: 1, pending: 0, emitters: 1,"), debug::toString);
    }

    // The compute pass waits for renderLevel's camera set-up, so the quad is placed from this frame's camera.
    @Test
    void frameComputesFromTheCameraSetUpThatFrame() throws ReflectiveOperationException {
        // A new level and a player with eyes at (1, 2, 13) make renderLevel set up that camera
        // before computing at partial tick 0.
        world = new ClientLevel();
        mc.setLevel(world);
        Sheet sheet = new Sheet();
        mc.particleEngine.add(sheet);
        mc.tick();
        mc.player = new LocalPlayer();
        mc.player.eyePosition = new Vec3(1, 2, 13);
        mc.gameRenderer.renderLevel(0.0F, 0L, new PoseStack());
        // The player is removed and the camera moved to the origin afterwards, so the output read
        // now matches (1, 2, 13) only if the compute used that frame's camera.
        mc.player = null;
        mc.gameRenderer.getMainCamera().setPosition(Vec3.ZERO);
        Field renderer = VanillaGpuParticles.class.getDeclaredField("renderer");
        renderer.setAccessible(true);
        ByteBuffer quad = GpuPipelinesTest.output((GlTfParticleRenderer<?>) renderer.get(null));
        // The corners' centre is the particle seen from (1, 2, 13).
        double[] expected = {sheet.xo - 1, sheet.yo - 2, sheet.zo - 13};
        // Averages each axis over the four corners, where corner v's value for axis a sits at byte
        // v * 28 + a * 4 (the third corner's y, for example, at 60); a quad's corners lie
        // symmetric around its centre, so their mean is the centre.
        for (int axis = 0; axis < 3; axis++) {
            float sum = 0.0F;
            for (int vertex = 0; vertex < 4; vertex++) sum += quad.getFloat(vertex * 28 + axis * 4);
            assertEquals(expected[axis], sum / 4, 1.0E-4);
        }
    }
}
