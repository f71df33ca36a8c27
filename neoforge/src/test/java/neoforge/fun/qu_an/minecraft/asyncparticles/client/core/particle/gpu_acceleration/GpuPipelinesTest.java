/*
 * Checks that the GL renderer's quads match, corner for corner, what each particle's own render
 * writes, for the vanilla, ParticleStorm and Immersive Portals pipelines, then checks the layouts
 * pipelines build from batch counts. compute runs one frame: prepareBuffer, tick at CAM with one
 * layer, flushBufferAndSwap, then beginFrame and compute at partial tick 0.5. output then reads
 * the first four quads back by reflection. assertQuad renders the particle into a VertexConsumer
 * that packs the same 28-byte vertex, then compares the two. MC and LEVEL are shared by every
 * test, and MC is closed after the last one.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.blaze3d.vertex.VertexConsumer;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals.ImmPtlLayerBatch;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals.ImmPtlParticlePipeline;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals.ImmPtlRegionKey;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals.ImmPtlRenderKey;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm.ParticleStormPipeline;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.GlTfParticleRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL15C;
import org.mesdag.particlestorm.particle.FacingCameraMode;
import org.mesdag.particlestorm.particle.MolangParticleInstance;

/**
 * Worked example: a particle from camera + (1, 2, 3) to + (3, 2, 3) (plus d), size 0.5 to 1.5, roll 0
 * to pi, at partial tick 0.5 from the camera moved +1 x: centre (1, 2, 3) + d, size 1, roll pi/2, so
 * Minecraft's corners (-1,-1) (-1,1) (1,1) (1,-1) land at (1,-1) (-1,-1) (-1,1) (1,1), UVs (u1,v1)
 * (u1,v0) (u0,v0) (u0,v1), colour bytes (0, 127, 255, 255): the quad the particle's own render writes.
 */
public class GpuPipelinesTest {
    static final Vec3 CAM = new Vec3(100, 64, -50);
    static final ParticleRenderType A = ParticleRenderType.PARTICLE_SHEET_OPAQUE, B = ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    /**
     * Both particle classes return this fixed light, so the light words must match exactly at any
     * partial tick.
     */
    static final int LIGHT = 0x00F00050;
    static final Minecraft MC = new Minecraft();
    static final ClientLevel LEVEL = new ClientLevel();

    @AfterAll
    static void close() {
        MC.close();
    }

    static class P extends TextureSheetParticle {
        P(ClientLevel level, double dx, double dy, double dz) {
            // dx, dy, dz move the particle away from the worked example's place; P(LEVEL, 100, 0,
            // 0), for instance, sits 100 blocks further along x.
            super(level, CAM.x + 3 + dx, CAM.y + 2 + dy, CAM.z + 3 + dz);
            xo -= 2;
            roll = (float) Math.PI;
            setColor(0, 0.5F, 1);
            setSprite(new TextureAtlasSprite(0.1F, 0.3F, 0.2F, 0.4F));
        }

        public ParticleRenderType getRenderType() {
            return A;
        }

        public float getQuadSize(float partialTick) {
            return 0.5F + partialTick;
        }

        protected int getLightColor(float partialTick) {
            return LIGHT;
        }
    }

    /**
     * The ParticleStorm counterpart of P: built with no emitter in layer A, with the same motion,
     * roll, colour and sprite, and a 1 by 1 billboard.
     */
    static class S extends MolangParticleInstance {
        S(double dx, double dy, double dz) {
            super(LEVEL, CAM.x + 3 + dx, CAM.y + 2 + dy, CAM.z + 3 + dz, null, A);
            xo -= 2;
            roll = (float) Math.PI;
            setColor(0, 0.5F, 1);
            setSprite(new TextureAtlasSprite(0.1F, 0.3F, 0.2F, 0.4F));
            setBillboardSize(1, 1);
        }

        protected int getLightColor(float partialTick) {
            return LIGHT;
        }
    }

    /**
     * Ticks the given particles as layer A, the only layer in the map, then computes with the
     * camera moved cameraDx along x.
     */
    static ByteBuffer compute(GlTfParticleRenderer<?> renderer, double cameraDx, List<? extends TextureSheetParticle> particles) throws Exception {
        renderer.prepareBuffer();
        renderer.tick(CAM, Map.of(A, List.copyOf(particles)));
        renderer.flushBufferAndSwap(CAM);
        renderer.beginFrame(0.5F);
        return compute(renderer, cameraDx);
    }

    static Camera camera(double dx) {
        Camera camera = new Camera();
        camera.setPosition(CAM.add(dx, 0, 0));
        return camera;
    }

    /**
     * Computes again from the data last ticked, with no new tick; the Immersive Portals test uses
     * this to see when output is reused.
     */
    static ByteBuffer compute(GlTfParticleRenderer<?> renderer, double cameraDx) throws Exception {
        renderer.compute(camera(cameraDx), 0.5F);
        return output(renderer);
    }

    // The first four quads of the renderer's GL output.
    public static ByteBuffer output(GlTfParticleRenderer<?> renderer) throws ReflectiveOperationException {
        var field = GlTfParticleRenderer.class.getDeclaredField("outputBuffer");
        field.setAccessible(true);
        // 4 * 28 * 4 = 448 bytes, four quads of 112, in native order so the floats read back
        // exactly as the GPU wrote them; the binding made here stays in place for the caller.
        ByteBuffer out = ByteBuffer.allocateDirect(4 * 28 * 4).order(ByteOrder.nativeOrder());
        GL15C.glBindBuffer(GL15C.GL_ARRAY_BUFFER, field.getInt(renderer));
        GL15C.glGetBufferSubData(GL15C.GL_ARRAY_BUFFER, 0, out);
        return out;
    }

    // The GPU quad at index equals, corner for corner, the vertices the particle's own render writes.
    static void assertQuad(ByteBuffer out, int index, Particle particle, double cameraDx) {
        // One quad: four 28-byte vertices.
        ByteBuffer cpu = ByteBuffer.allocate(112).order(ByteOrder.nativeOrder());
        // Each call appends at the buffer's position, so the bytes follow the order of render's
        // calls; the loop below reads bytes 0 to 19 of each vertex as floats and bytes 20 to 27 as
        // words.
        particle.render(new VertexConsumer() {
            public VertexConsumer vertex(double x, double y, double z) {
                cpu.putFloat((float) x).putFloat((float) y).putFloat((float) z);
                return this;
            }

            public VertexConsumer color(int r, int g, int b, int a) {
                cpu.put((byte) r).put((byte) g).put((byte) b).put((byte) a);
                return this;
            }

            public VertexConsumer uv(float u, float v) {
                cpu.putFloat(u).putFloat(v);
                return this;
            }

            public VertexConsumer uv2(int u, int v) {
                cpu.putShort((short) u).putShort((short) v);
                return this;
            }

            public void endVertex() {
            }
        }, camera(cameraDx), 0.5F);
        // Floats get 1e-3 of slack between the CPU's and the GPU's arithmetic.
        for (int b = 0; b < 112; b += 4) {
            // Position and UV as floats, colour and light exactly.
            if (b % 28 < 20) assertEquals(cpu.getFloat(b), out.getFloat(index * 112 + b), 1e-3F, "byte " + b);
            else assertEquals(cpu.getInt(b), out.getInt(index * 112 + b), "byte " + b);
        }
    }

    @Test
    void vanillaQuadsOfLiveParticlesNearAndFar() throws Exception {
        MC.setLevel(LEVEL);
        // A removed particle in the list must leave no quad: of four inputs three get slots, with
        // near at 0, the one 40 blocks out at 1 and far at 2.
        P dead = new P(LEVEL, 0, 0, 0);
        dead.remove();
        P near = new P(LEVEL, 0, 0, 0), far = new P(LEVEL, 100, 0, 0);
        // Capacity 4 fits the four particles given.
        var renderer = new GlTfParticleRenderer<>(4, new ParticlePipeline());
        ByteBuffer out = compute(renderer, 1, List.of(near, dead, new P(LEVEL, 40, 0, 0), far));
        assertEquals(3, renderer.awaitCompute().getSlice((IParticleRenderKey) A).count());
        assertQuad(out, 0, near, 1);
        assertQuad(out, 2, far, 1);
        renderer.close();
    }

    @Test
    void particleStormQuadsFromBothPrograms() throws Exception {
        var renderer = new GlTfParticleRenderer<>(4, new ParticleStormPipeline());
        S facing = new S(0, 0, 0);
        // The default facing mode comes first, alone in its batch.
        assertQuad(compute(renderer, 1, List.of(facing)), 0, facing, 1);
        // Looking at the camera from ahead, from the common program.
        S lookAt = new S(-1, -2, 2);
        // Its centre is CAM + (0, 0, 5), 1 block towards -x and 5 towards +z from the camera at
        // CAM + (1, 0, 0).
        lookAt.setFacing(FacingCameraMode.LOOKAT_XYZ, new Vector3f(1, 0, 0));
        ByteBuffer out = compute(renderer, 1, List.of(facing, lookAt));
        assertQuad(out, 0, facing, 1);
        // Both quads in one batch keep their input order: facing at 0 and lookAt at 1.
        assertQuad(out, 1, lookAt, 1);
        renderer.close();
    }

    @Test
    void immPtlComputesTheCurrentLevelAndReusesItWhileTheViewHolds() throws Exception {
        MC.setLevel(LEVEL);
        var renderer = new GlTfParticleRenderer<>(4, new ImmPtlParticlePipeline());
        ClientLevel nether = new ClientLevel();
        // particle stays in LEVEL, 1 block higher than in the worked example, while netherParticle
        // belongs to the other level and sits 40 further along x.
        P particle = new P(LEVEL, 0, 1, 0), netherParticle = new P(nether, 40, 0, 0);
        compute(renderer, 1, List.of(netherParticle, particle));
        // The offset of LEVEL's slice, where the next compute, run with no tick, must still place
        // particle.
        int offset = renderer.awaitCompute().getSlice(new ImmPtlRenderKey(A, LEVEL)).offset();
        assertQuad(compute(renderer, 1), offset, particle, 1);
        // The same view reuses the output: cleared, it stays clear until the camera moves.
        GL15C.glBufferSubData(GL15C.GL_ARRAY_BUFFER, 0, new int[4 * 28]);
        // With the same camera as before nothing is recomputed, so the zeros stay.
        assertEquals(0, compute(renderer, 1).getFloat(offset * 112));
        // Moving the camera to dx 2 brings the quad back, computed relative to the new place.
        assertQuad(compute(renderer, 2), offset, particle, 2);
        // Through a portal: the other level's particle, 42 blocks from this camera, in its level's view.
        MC.setLevel(nether);
        // With nether current and the camera at dx 40, the nether particle's slice is computed and
        // compared from that camera.
        ByteBuffer out = compute(renderer, 40);
        assertQuad(out, renderer.awaitCompute().getSlice(new ImmPtlRenderKey(A, nether)).offset(), netherParticle, 40);
        // A level with no particles has nothing to compute.
        MC.setLevel(new ClientLevel());
        // beginFrame precedes this compute, unlike the reuse calls above.
        renderer.beginFrame(0.5F);
        compute(renderer, 1);
        assertNull(renderer.awaitCompute());
        renderer.close();
    }

    /**
     * Sets a batch's tick and append counts directly, so layouts can be built without ticking
     * particles.
     */
    static <T extends LayerBatch> T counts(T batch, int tick, int append) {
        batch.tickCount = tick;
        batch.appendCount = append;
        return batch;
    }

    @Test
    void emptyBatchesGetNoSliceAndAppendRangesStartAtMaxParticles() {
        var state = new ParticlePipeline.State();
        List<LayerBatch> batches = List.of(counts(new LayerBatch((IParticleBatchKey) B), 0, 0),
                counts(new LayerBatch((IParticleBatchKey) A), 65, 1));
        ParticleLayout layout = new ParticlePipeline().buildGlLayout(state, batches, 100);
        assertNull(layout.getSlice((IParticleRenderKey) B));
        // A's slice holds tick and append together, 65 + 1 = 66 starting from 0, while B, with 0
        // and 0, gets none.
        assertEquals(new ParticleLayout.Slice(A, 0, 66), layout.getSlice((IParticleRenderKey) A));
        // GL draws the tick range from 0 and the append range from maxParticles 100, with counts
        // 65 and 1. Vulkan counts groups of 64 per range: 65 needs 2 and 1 needs 1, 3 in all,
        // whereas rounding the 66 as one range would give 2.
        assertArrayEquals(new int[] {0, 100}, state.multiDrawFirst);
        assertArrayEquals(new int[] {65, 1}, state.multiDrawCount);
        // Vulkan: groups of 64, tick and append rounded up apart.
        assertEquals(3, new ParticlePipeline().buildVkLayout(batches, 100).workgroupCount());
    }

    @Test
    void immPtlRegroupsByLevelThenLayer() {
        ClientLevel l1 = new ClientLevel(), l2 = new ClientLevel();
        var pipeline = new ImmPtlParticlePipeline();
        List<LayerBatch> batches = new ArrayList<>();
        // Each row is level, layer and tick count; the batch's index in the list goes into its
        // key.
        Object[][] keys = {{l1, A, 2}, {l2, A, 1}, {l1, B, 3}, {l1, A, 65}};
        for (Object[] k : keys) {
            var key = new ImmPtlRegionKey((ParticleRenderType) k[1], (ClientLevel) k[0], batches.size(), 0, 0);
            batches.add(counts(pipeline.createBatch(key, null), (int) k[2], 0));
        }
        List<LayerBatch> before = List.copyOf(batches);
        // buildVkLayout reorders the list in place: l1's A batches (2 and 65) first, then l1's B
        // (3), then l2's A (1).
        ParticleLayout layout = pipeline.buildVkLayout(batches, 100).particleLayout();
        assertEquals(List.of(before.get(0), before.get(3), before.get(2), before.get(1)), batches);
        // Slices per level and layer: l1 A holds 2 + 65 = 67 from 0, l1 B holds 3 from 67, and l2
        // A holds 1 from 70.
        assertEquals(new ParticleLayout.Slice(A, 0, 67), layout.getSlice(new ImmPtlRenderKey(A, l1)));
        assertEquals(new ParticleLayout.Slice(B, 67, 3), layout.getSlice(new ImmPtlRenderKey(B, l1)));
        assertEquals(new ParticleLayout.Slice(A, 70, 1), layout.getSlice(new ImmPtlRenderKey(A, l2)));
        // Group offsets add up 64-particle groups batch by batch in the new order: 2 needs 1 group
        // (starting at 0), 65 needs 2 (starting at 1), 3 needs 1 (starting at 3), and the last
        // batch starts at 4.
        assertArrayEquals(new int[] {0, 1, 3, 4}, batches.stream().mapToInt(b -> ((ImmPtlLayerBatch) b).groupOffset).toArray());
    }
}
