/*
 * Drives the particle engine hooks end to end on one class_310, with a new class_638 set through
 * method_1481 before each test. The first test runs a tick and then a frame, and checks which
 * particles the CPU draws, which go to the GPU, and the debug lines that count them. The second
 * checks that the compute pass is placed from the camera set during its own frame. The third
 * checks that particles made while a block breaks carry the colour seen at that moment into
 * extractBatch's vertex records.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle;

import static org.junit.jupiter.api.Assertions.*;

import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm.ParticleStormCompat;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleBatchKey;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.LayerBatch;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.ParticlePipeline;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.GpuPipelinesTest;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.VanillaGpuParticles;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.GlTfParticleRenderer;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_340;
import net.minecraft.class_3999;
import net.minecraft.class_4003;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_727;
import net.minecraft.class_746;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.system.MemoryUtil;
import org.mesdag.opallight.light.color.LightColorData;
import org.mesdag.opallight.light.engine.LightColorCache;
import org.mesdag.particlestorm.particle.EmitterPreset;
import org.mesdag.particlestorm.particle.MolangParticleEngine;
import org.mesdag.particlestorm.particle.MolangParticleInstance;
import org.mesdag.particlestorm.particle.ParticleEmitter;

public class ParticleEngineHooksTest {
    static class_310 mc;
    /**
     * Static because Sheet and Plain build themselves in it, so it must be set before either is
     * constructed.
     */
    static class_638 level;

    @BeforeAll
    static void open() {
        mc = new class_310();
    }

    @AfterAll
    static void close() {
        mc.close();
    }

    @BeforeEach
    void newLevel() {
        level = new class_638();
        mc.method_1481(level);
    }

    // Opaque-sheet particles that count their CPU draws: a texture-sheet one drawn by Minecraft's quad,
    // which asks for its light once a draw, and a plain one.
    static class Sheet extends class_4003 {
        int drawn;

        Sheet() {
            super(level, 1, 2, 3);
        }

        @Override
        public class_3999 method_18122() {
            return class_3999.field_17828;
        }

        @Override
        protected int method_3068(float partialTick) {
            drawn++;
            return super.method_3068(partialTick);
        }
    }

    static class Plain extends class_703 {
        int drawn;

        Plain() {
            super(level, 1, 2, 3);
        }

        @Override
        public class_3999 method_18122() {
            return class_3999.field_17828;
        }

        @Override
        public void method_3074(class_4588 buffer, class_4184 camera, float partialTick) {
            drawn++;
        }
    }

    @Test
    void tickSendsSupportedParticlesToTheGpuAndLeavesTheRestOnTheCpu() {
        ParticleEmitter emitter = new ParticleEmitter(new EmitterPreset(), false);
        // Only gpuStorm's emitter is registered with the engine; cpuStorm's emitter uses a preset
        // with localPosition set, and the asserts below show it stays on the CPU.
        MolangParticleEngine.INSTANCE.addEmitter(emitter);
        EmitterPreset local = new EmitterPreset();
        local.localPosition = true;
        var gpuStorm = new MolangParticleInstance(level, 1, 2, 3, emitter, class_3999.field_17829);
        var cpuStorm = new MolangParticleInstance(level, 1, 2, 3, new ParticleEmitter(local, true), class_3999.field_17829);
        Sheet sheet = new Sheet();
        Plain plain = new Plain();
        for (class_703 particle : List.of(gpuStorm, cpuStorm, sheet, plain)) mc.field_1713.method_3058(particle);

        // The tick runs first, so each particle is assigned to the GPU or the CPU before the frame
        // draws.
        mc.method_1574();
        // Cleared so that only light lookups during the method_3188 frame are counted.
        sheet.drawn = 0;
        mc.field_1773.method_3188(0.5F, 0L, new class_4587());

        // The GPU drew Sheet, so its CPU light lookup never ran, while the CPU drew Plain once.
        assertEquals(0, sheet.drawn);
        assertEquals(1, plain.drawn);
        // The translucent layer, drawn last, left its unsupported ParticleStorm particle to the CPU.
        assertTrue(ParticleStormCompat.isGpuParticle(gpuStorm));
        assertFalse(ParticleStormCompat.isGpuParticle(cpuStorm));
        List<String> debug = new class_340().method_1835();
        assertTrue(debug.contains("ParticleStorm GPU-selected particles: 1, GPU buffer capacity: 256,"), debug::toString);
        // The translucent count of 2 is the two MolangParticleInstance particles, both built with
        // field_17829.
        assertTrue(debug.stream().anyMatch(line -> line.contains("PARTICLE_SHEET_TRANSLUCENT: 2 (GPU: 1, CPU: 1)")), debug::toString);
    }

    // The compute pass waits for renderLevel's camera set-up, so the quad is placed from this frame's camera.
    @Test
    void frameComputesFromTheCameraSetUpThatFrame() throws ReflectiveOperationException {
        Sheet sheet = new Sheet();
        mc.field_1713.method_3058(sheet);
        mc.method_1574();
        mc.field_1724 = new class_746();
        // The eye at (1, 2, 13) exists only during the frame; afterwards the player is cleared and
        // the camera moved, so a compute that ran after the frame would read another position and
        // miss the centre below.
        mc.field_1724.eyePosition = new class_243(1, 2, 13);
        mc.field_1773.method_3188(0.0F, 0L, new class_4587());
        mc.field_1724 = null;
        mc.field_1773.method_19418().setPosition(class_243.field_1353);
        Field renderer = VanillaGpuParticles.class.getDeclaredField("renderer");
        renderer.setAccessible(true);
        // Reads back the output of the private static renderer held by VanillaGpuParticles.
        ByteBuffer quad = GpuPipelinesTest.output((GlTfParticleRenderer<?>) renderer.get(null));
        // The corners' centre is the particle seen from (1, 2, 13).
        double[] expected = {sheet.field_3858 - 1, sheet.field_3838 - 2, sheet.field_3856 - 13};
        for (int axis = 0; axis < 3; axis++) {
            float sum = 0.0F;
            // Vertices are 28 bytes with the position floats first, so vertex * 28 + axis * 4
            // reads one coordinate; the corners lie symmetrically, so their mean is the particle's
            // position relative to the eye.
            for (int vertex = 0; vertex < 4; vertex++) sum += quad.getFloat(vertex * 28 + axis * 4);
            assertEquals(expected[axis], sum / 4, 1.0E-4);
        }
    }

    @Test
    void brokenBlockGivesItsPredictedColourToItsParticlesVertices() {
        class_2338 pos = new class_2338(0, 0, 0);
        class_2680 stone = class_2246.field_10340.method_9564();
        LightColorCache colors = LightColorCache.get(level);
        colors.set(new class_2338(1, 0, 0), LightColorData.pack(1, 0, 0));
        // The particles made by this call read the colour cache now, while the red entry at (1, 0,
        // 0) is still present.
        mc.field_1713.method_3046(pos, stone);
        // The red light goes with the block; a far blue one keeps the cache from being empty.
        colors.set(new class_2338(1, 0, 0), 0);
        colors.set(new class_2338(20, 20, 20), LightColorData.pack(0, 0, 1));
        List<class_4003> particles = new ArrayList<>();
        mc.field_1713.field_3836.forEach(particle -> particles.add((class_4003) particle));
        // Not added while breaking: no predicted colour.
        particles.add(new class_727(level, 0.5, 0.5, 0.5, 0, 0, 0, stone));

        // 68 bytes is one RAW_PARTICLE record: scratch holds one, and out holds one per particle.
        long scratch = MemoryUtil.nmemAlloc(68);
        long out = MemoryUtil.nmemAlloc(68L * particles.size());
        int count = new ParticlePipeline().extractBatch(null, particles, new LayerBatch((IParticleBatchKey) class_3999.field_17827), scratch, out, class_243.field_1353, false);
        // The break made 64 particles, plus the one added by hand.
        assertEquals(65, count);
        // Terrain particles are grey 0.6 (153): red stays, green is lowered by the red tint.
        for (int i = 0; i < count; i++) {
            // Byte offset 48 of each 68-byte record holds the packed colour; read as an int, its
            // low byte is red and the next byte is green.
            int color = MemoryUtil.memGetInt(out + 68L * i + 48);
            assertEquals(153, color & 0xFF);
            // Only indices 0 to 63, the break's particles, have green lowered, and the hand-made
            // last one keeps 153.
            assertEquals(i < 64, (color >> 8 & 0xFF) < 153, "particle " + i);
        }
        // Memory from nmemAlloc is outside the garbage collector, so both blocks are freed by
        // hand.
        MemoryUtil.nmemFree(scratch);
        MemoryUtil.nmemFree(out);
    }
}
