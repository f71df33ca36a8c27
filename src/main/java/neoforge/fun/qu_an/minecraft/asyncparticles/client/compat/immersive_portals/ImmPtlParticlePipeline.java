/*
 * Splits GPU-accelerated particles into batches by render type, world and 256-block cell, then
 * lays them out and draws them through OpenGL or Vulkan. groupParticles and createBatch build the
 * batches, each with its origin at the cell center. buildLayout then reorders the batch list by
 * world and render type and gives each batch its offset in the shared target buffer. prepareView
 * picks the contiguous run of batches for the current world, and the GL or Vulkan methods process
 * only that run, recorded in State.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals;

import it.unimi.dsi.fastutil.objects.Object2ReferenceLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ReferenceOpenHashMap;
import it.unimi.dsi.fastutil.objects.ReferenceArrayList;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.backend.Backends;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IComputeReuseCondition;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleBatchKey;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleRenderKey;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.LayerBatch;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.ParticleLayout;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.ParticleVertexFormats;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.IGlParticlePipeline;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.ParticleTransformFeedbackShader;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.vulkan.IVkParticlePipeline;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.vulkan.VkLayoutResult;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.world.phys.Vec3;
import net.vulkanmod.vulkan.Renderer;

import org.lwjgl.opengl.GL11C;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VkCommandBuffer;

import qouteall.imm_ptl.core.mixin.client.particle.IEParticle;

public class ImmPtlParticlePipeline
    implements IGlParticlePipeline<ImmPtlParticlePipeline.State>,
    IVkParticlePipeline<ImmPtlParticlePipeline.State> {
    /**
     * Cell edge length in blocks. region and regionOrigin both divide and scale by it, so the two
     * stay consistent.
     */
    private static final double REGION_SIZE = 256;

    @Override
    public State createGlState() {
        // Only the GL state gets the two-slot arrays for glMultiDrawArrays. A State from
        // createVkState leaves them null, so it must not reach drawGlCompute.
        State state = new State();
        state.multiDrawFirst = new int[2];
        state.multiDrawCount = new int[2];
        return state;
    }

    @Override
    public State createVkState() {
        return new State();
    }

    @Override
    public IParticleBatchKey batchKey(TextureSheetParticle particle) {
        // The world is read from the particle through the IEParticle cast, so every particle
        // passed here must implement that interface.
        return new ImmPtlRegionKey(particle.getRenderType(),
            ((IEParticle) particle).portal_getWorld(),
            region(particle.x), region(particle.y), region(particle.z));
    }

    private static long region(double coordinate) {
        // Math.floor makes negative coordinates round down: x = 300 gives cell 1, and x = -10
        // gives cell -1 rather than 0.
        return (long) Math.floor(coordinate / REGION_SIZE);
    }

    private static Vec3 regionOrigin(long x, long y, long z) {
        // Returns the cell center, so cell 1 maps to 384 and cell -1 maps to -128.
        return new Vec3(
            (x + 0.5) * REGION_SIZE,
            (y + 0.5) * REGION_SIZE,
            (z + 0.5) * REGION_SIZE
        );
    }

    @Override
    public <T extends Collection<TextureSheetParticle>> Map<IParticleBatchKey, Collection<TextureSheetParticle>>
    groupParticles(Map<ParticleRenderType, T> particles) {
        // The outer map's render-type keys can be dropped because each batch key already holds the
        // render type. Its size is used only as the initial capacity.
        Map<IParticleBatchKey, Collection<TextureSheetParticle>> grouped = new Object2ReferenceOpenHashMap<>(
            particles.size());
        for (Collection<TextureSheetParticle> layer : particles.values()) {
            for (TextureSheetParticle particle : layer) {
                grouped.computeIfAbsent(batchKey(particle), key -> new ReferenceArrayList<>()).add(particle);
            }
        }
        return grouped;
    }

    @Override
    public LayerBatch createBatch(IParticleBatchKey key, Vec3 snapshotCamPos) {
        // Expects keys made by batchKey. The camera snapshot is ignored because the origin is
        // fixed at the cell center.
        ImmPtlRegionKey region = (ImmPtlRegionKey) key;
        return new ImmPtlLayerBatch(key, regionOrigin(region.x(), region.y(), region.z()));
    }

    @Override
    public Vec3 positionOrigin(LayerBatch batch, Vec3 snapshotCamPos) {
        return ((ImmPtlLayerBatch) batch).origin;
    }

    @Override
    public IParticleRenderKey renderKey(ParticleRenderType layer) {
        // Uses whatever level the client holds at call time, matching the per-world,
        // per-render-type slice keys that buildLayout creates.
        return new ImmPtlRenderKey(layer, Minecraft.getInstance().level);
    }

    @Override
    public IComputeReuseCondition prepareView(State state, List<LayerBatch> batches,
                                              Camera camera, float partialTicks) {
        state.firstBatch = 0;
        state.endBatch = 0;
        state.targetOffset = 0;
        state.visibleParticleCount = 0;
        ClientLevel level = Minecraft.getInstance().level;
        boolean found = false;
        for (int i = 0; i < batches.size(); i++) {
            LayerBatch batch = batches.get(i);
            // Worlds are compared by reference, and only one contiguous run is taken, ending at
            // the first mismatch after it. This relies on buildLayout having grouped each world's
            // batches together. With batch worlds [A, B, B, C] and B current, firstBatch is 1,
            // endBatch is 3 and targetOffset comes from batch 1.
            if (((ImmPtlRegionKey) batch.key).level() == level) {
                if (!found) {
                    found = true;
                    state.firstBatch = i;
                    state.targetOffset = batch.targetOffset;
                }
                state.endBatch = i + 1;
                state.visibleParticleCount += batch.count();
            } else if (found) {
                break;
            }
        }
        if (state.visibleParticleCount == 0) {
            return null;
        }
        return ImmPtlComputeReuseCondition.of(level, camera, partialTicks);
    }

    @Override
    public void prepareGlCompute(State state, Camera camera, float partialTicks,
                                 Vec3 snapshotCamPos, int particleLimit,
                                 int transformFeedback, int targetBuffer) {
        ParticleTransformFeedbackShader.INSTANCE.use();
        // Each particle has four vertices, and the 4L keeps this product and the byte offsets
        // below in long arithmetic. With a 20-byte vertex, particleBytes is 80, and a targetOffset
        // of 10 starts at byte 800.
        long particleBytes = 4L * ParticleVertexFormats.IDENTITY_PARTICLE.getVertexSize();
        // Binds only the slice of the target buffer that belongs to the visible run, so this
        // world's output lands at its own place in the layout.
        Backends.glTf.glBindTransformFeedbackBufferRange(transformFeedback, 0, targetBuffer,
            state.targetOffset * particleBytes, state.visibleParticleCount * particleBytes);
    }

    @Override
    public void drawGlCompute(State state, Camera camera, float partialTicks, Vec3 snapshotCamPos,
                              List<LayerBatch> batches, int particleLimit) {
        Vec3 position = camera.getPosition();
        for (int i = state.firstBatch; i < state.endBatch; i++) {
            ImmPtlLayerBatch batch = (ImmPtlLayerBatch) batches.get(i);
            Vec3 origin = batch.origin;
            // Uniforms are set per batch because each batch has its own origin. The offset from
            // the camera is computed in double before the float cast.
            ParticleTransformFeedbackShader.INSTANCE.setup(partialTicks,
                camera.getLeftVector().x(), camera.getLeftVector().y(), camera.getLeftVector().z(),
                camera.getUpVector().x(), camera.getUpVector().y(), camera.getUpVector().z(),
                (float) (origin.x - position.x), (float) (origin.y - position.y), (float) (origin.z - position.z));
            // Ticked particles start at tickOffset, and appended ones sit after the first
            // particleLimit slots. When both exist, one multi-draw covers both ranges, and a batch
            // with neither draws nothing.
            if (batch.tickCount > 0 && batch.appendCount > 0) {
                state.multiDrawFirst[0] = batch.tickOffset;
                state.multiDrawCount[0] = batch.tickCount;
                state.multiDrawFirst[1] = particleLimit + batch.appendOffset;
                state.multiDrawCount[1] = batch.appendCount;
                Backends.gl.glMultiDrawArrays(GL11C.GL_POINTS, state.multiDrawFirst, state.multiDrawCount);
            } else if (batch.tickCount > 0) {
                GL11C.glDrawArrays(GL11C.GL_POINTS, batch.tickOffset, batch.tickCount);
            } else if (batch.appendCount > 0) {
                GL11C.glDrawArrays(GL11C.GL_POINTS, particleLimit + batch.appendOffset, batch.appendCount);
            }
        }
    }

    @Override
    public void dispatchVkBatches(State state, long pipelineLayout, ByteBuffer constants,
                                  List<LayerBatch> batches, Vec3 snapshotCamPos, Camera camera,
                                  float partialTicks, int groupCount) {
        Vec3 position = camera.getPosition();
        VkCommandBuffer commandBuffer = Renderer.getCommandBuffer();
        for (int i = state.firstBatch; i < state.endBatch; i++) {
            ImmPtlLayerBatch batch = (ImmPtlLayerBatch) batches.get(i);
            if (batch.groupCount == 0) continue;
            Vec3 origin = batch.origin;
            // Absolute puts leave the buffer position alone, so the whole buffer is pushed from
            // offset 0 each time with only the origin offset and group offset changed.
            constants.putFloat(28, (float) (origin.x - position.x));
            constants.putFloat(32, (float) (origin.y - position.y));
            constants.putFloat(36, (float) (origin.z - position.z));
            constants.putInt(40, batch.groupOffset);
            VK10.vkCmdPushConstants(commandBuffer, pipelineLayout, VK10.VK_SHADER_STAGE_COMPUTE_BIT,
                0, constants);
            VK10.vkCmdDispatch(commandBuffer, batch.groupCount, 1, 1);
        }
    }

    @Override
    public ParticleLayout buildGlLayout(State state, List<LayerBatch> batches, int particleLimit) {
        return buildLayout(batches);
    }

    @Override
    public VkLayoutResult buildVkLayout(List<LayerBatch> batches, int particleLimit) {
        ParticleLayout particleLayout = buildLayout(batches);
        int groups = 0;
        for (LayerBatch layerBatch : batches) {
            ImmPtlLayerBatch batch = (ImmPtlLayerBatch) layerBatch;
            // buildLayout has already reordered the batches, so group offsets follow the final
            // order. Ticked and appended counts are rounded up to whole groups separately: tick
            // 100 and append 10 give 2 + 1 = 3 groups, and the next batch's groupOffset is 3
            // higher.
            batch.groupOffset = groups;
            // 64 particles per compute work group
            batch.groupCount = (batch.tickCount + 64 - 1) / 64
                + (batch.appendCount + 64 - 1) / 64;
            groups += batch.groupCount;
        }
        return new VkLayoutResult(particleLayout, groups);
    }

    private ParticleLayout buildLayout(List<LayerBatch> batches) {
        // Linked maps keep worlds and render types in first-seen order, so the rebuilt list is
        // deterministic for a given input.
        Map<ClientLevel, Map<ParticleRenderType, List<LayerBatch>>> levels =
            new Object2ReferenceLinkedOpenHashMap<>();
        for (LayerBatch batch : batches) {
            levels.computeIfAbsent(((ImmPtlRegionKey) batch.key).level(),
                    key -> new Object2ReferenceLinkedOpenHashMap<>())
                .computeIfAbsent(batch.key.layer(), key -> new ReferenceArrayList<>()).add(batch);
        }
        Map<IParticleRenderKey, ParticleLayout.Slice> slices = new Object2ReferenceOpenHashMap<>(batches.size());
        // Empties the caller's list and refills it in world, then render-type order, so any
        // indices the caller holds now refer to the new order. For example, [A/L 5, B/L 3, A/L 2]
        // becomes [A/L 5, A/L 2, B/L 3] with targetOffsets 0, 5 and 7. The resulting slices are
        // (L, A) starting at 0 with 7 particles and (L, B) starting at 7 with 3. Render types
        // whose batches hold no particles get no slice.
        batches.clear();
        int totalCount = 0;
        for (Map.Entry<ClientLevel, Map<ParticleRenderType, List<LayerBatch>>> level : levels.entrySet()) {
            for (Map.Entry<ParticleRenderType, List<LayerBatch>> layer : level.getValue().entrySet()) {
                int start = totalCount;
                for (LayerBatch batch : layer.getValue()) {
                    batch.targetOffset = totalCount;
                    totalCount += batch.count();
                    batches.add(batch);
                }
                if (totalCount > start) {
                    slices.put(new ImmPtlRenderKey(layer.getKey(), level.getKey()),
                        new ParticleLayout.Slice(layer.getKey(), start, totalCount - start));
                }
            }
        }
        return ParticleLayout.of(totalCount, slices);
    }

    public static class State {
        /**
         * firstBatch and endBatch form the half-open range of batch indices for the current world,
         * set by prepareView.
         */
        int firstBatch;
        int endBatch;
        int targetOffset;
        int visibleParticleCount;
        int[] multiDrawFirst;
        int[] multiDrawCount;
    }
}
