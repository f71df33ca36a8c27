/*
 * Groups particles into batches keyed by render layer, level and a 256-block cubic region, and
 * draws each batch relative to its region's centre. buildLayout reorders the batch list so that
 * each level's batches sit together, then assigns each batch its offset in the target buffer and
 * creates one slice per layer and level. prepareView then finds the run of batches in the current
 * client level and records it in State. The GL path binds that part of the buffer and draws each
 * batch, and the Vulkan path dispatches workgroups per batch. The layout must be built before
 * prepareView, and prepareView must run before the compute and draw methods, because they read the
 * range it stores.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals;

import fabric.fun.qu_an.minecraft.asyncparticles.client.core.backend.Backends;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IComputeReuseCondition;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleBatchKey;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleRenderKey;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.LayerBatch;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.ParticleLayout;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.ParticleVertexFormats;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.IGlParticlePipeline;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.ParticleTransformFeedbackShader;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.vulkan.IVkParticlePipeline;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.vulkan.VkLayoutResult;

import it.unimi.dsi.fastutil.objects.Object2ReferenceLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ReferenceOpenHashMap;
import it.unimi.dsi.fastutil.objects.ReferenceArrayList;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3999;
import net.minecraft.class_4003;
import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.vulkanmod.vulkan.Renderer;

import org.lwjgl.opengl.GL11C;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VkCommandBuffer;

import qouteall.imm_ptl.core.mixin.client.particle.IEParticle;

public class ImmPtlParticlePipeline implements IGlParticlePipeline<ImmPtlParticlePipeline.State>,
        IVkParticlePipeline<ImmPtlParticlePipeline.State> {
    /**
     * Edge length of a cubic region in blocks. Particles in the same region share an origin.
     */
    private static final double REGION_SIZE = 256.0;

    @Override
    public State createGlState() {
        State state = new State();
        // Only the GL draw uses these two-element arrays: slot 0 holds the ticked range and slot 1
        // the appended range. The Vulkan state leaves them null.
        state.multiDrawFirst = new int[2];
        state.multiDrawCount = new int[2];
        return state;
    }

    @Override
    public State createVkState() {
        return new State();
    }

    @Override
    public IParticleBatchKey batchKey(class_4003 particle) {
        // The cast means every particle must implement IEParticle, or a ClassCastException is
        // thrown. Particles that share a layer, level and region indices get equal keys and land
        // in one batch.
        return new ImmPtlRegionKey(
            particle.method_18122(),
            ((IEParticle) particle).portal_getWorld(),
            region(particle.field_3874),
            region(particle.field_3854),
            region(particle.field_3871));
    }

    private static long region(double value) {
        // Floor maps negative coordinates to the region below. For example, -1 / 256 = -0.0039
        // floors to -1, where a plain cast would give 0. A coordinate of 300 gives region 1.
        return (long) Math.floor(value / REGION_SIZE);
    }

    private static class_243 regionOrigin(long x, long y, long z) {
        // Centre of the region: region 1 gives 384 and region -1 gives -128 on that axis.
        return new class_243((x + 0.5) * REGION_SIZE, (y + 0.5) * REGION_SIZE, (z + 0.5) * REGION_SIZE);
    }

    @Override
    public <T extends Collection<class_4003>> Map<IParticleBatchKey, Collection<class_4003>> groupParticles(
            Map<class_3999, T> particles) {
        // Particles from every layer are flattened into one map, and the layer survives only
        // inside the key. The hash map leaves the order of the groups unspecified.
        Map<IParticleBatchKey, Collection<class_4003>> grouped = new Object2ReferenceOpenHashMap<>(particles.size());
        for (Collection<class_4003> layer : particles.values()) {
            for (class_4003 particle : layer) {
                grouped.computeIfAbsent(batchKey(particle), ignored -> new ReferenceArrayList<>()).add(particle);
            }
        }
        return grouped;
    }

    @Override
    public LayerBatch createBatch(IParticleBatchKey key, class_243 snapshotCamPos) {
        // The origin comes only from the region indices, and snapshotCamPos is ignored.
        ImmPtlRegionKey region = (ImmPtlRegionKey) key;
        return new ImmPtlLayerBatch(key, regionOrigin(region.x(), region.y(), region.z()));
    }

    @Override
    public class_243 positionOrigin(LayerBatch batch, class_243 snapshotCamPos) {
        return ((ImmPtlLayerBatch) batch).origin;
    }

    @Override
    public IParticleRenderKey renderKey(class_3999 layer) {
        // Pairs the layer with the current client level, matching the keys buildLayout uses for
        // slices, so a lookup finds only this level's slice.
        return new ImmPtlRenderKey(layer, class_310.method_1551().field_1687);
    }

    @Override
    public IComputeReuseCondition prepareView(State state, List<LayerBatch> batches, class_4184 camera,
            float partialTicks) {
        // The range is reset first so that nothing from an earlier frame survives when no batch
        // matches.
        state.firstBatch = 0;
        state.endBatch = 0;
        state.targetOffset = 0;
        state.visibleParticleCount = 0;
        class_638 level = class_310.method_1551().field_1687;
        boolean found = false;
        // Batches of the same level are laid out contiguously, so stop at the first one after the run
        for (int i = 0; i < batches.size(); i++) {
            LayerBatch batch = batches.get(i);
            // Levels are compared by identity with the current client level.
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
            // Returns null when the current level has no particles.
            return null;
        }
        return ImmPtlComputeReuseCondition.of(level, camera, partialTicks);
    }

    @Override
    public void prepareGlCompute(State state, class_4184 camera, float partialTicks, class_243 snapshotCamPos,
            int particleLimit, int transformFeedback, int targetBuffer) {
        // The shader is bound before the feedback range so that later setup calls apply to it.
        ParticleTransformFeedbackShader.INSTANCE.use();
        // Computed as a long so the offset and size products cannot overflow int. With a 28-byte
        // vertex, one particle is 112 bytes, so a targetOffset of 10 binds from byte 1120.
        long particleBytes = (long) 4 * ParticleVertexFormats.IDENTITY_PARTICLE.getVertexSize();
        // Binds only the visible level's part of the target buffer, from its first particle for
        // visibleParticleCount particles, at binding index 0.
        Backends.glTf.glBindTransformFeedbackBufferRange(
            transformFeedback,
            0,
            targetBuffer,
            state.targetOffset * particleBytes,
            state.visibleParticleCount * particleBytes);
    }

    @Override
    public void drawGlCompute(State state, class_4184 camera, float partialTicks, class_243 snapshotCamPos,
            List<LayerBatch> batches, int particleLimit) {
        class_243 position = camera.method_19326();
        // Only batches in [firstBatch, endBatch) are drawn, as set by prepareView.
        for (int i = state.firstBatch; i < state.endBatch; i++) {
            ImmPtlLayerBatch batch = (ImmPtlLayerBatch) batches.get(i);
            class_243 origin = batch.origin;
            // The origin-minus-camera offset is computed in double and only the difference is
            // narrowed to float. Its precision therefore depends on the distance to the region
            // centre, not on how large the world coordinates are.
            ParticleTransformFeedbackShader.INSTANCE.setup(
                partialTicks,
                camera.method_35689().x(),
                camera.method_35689().y(),
                camera.method_35689().z(),
                camera.method_19336().x(),
                camera.method_19336().y(),
                camera.method_19336().z(),
                (float) (origin.field_1352 - position.field_1352),
                (float) (origin.field_1351 - position.field_1351),
                (float) (origin.field_1350 - position.field_1350));
            // Ticked particles start at tickOffset, and appended ones are stored after
            // particleLimit. With particleLimit 1000 and appendOffset 5, the appended range starts
            // at 1005. When both ranges are present, one multi-draw covers them; when only one is,
            // a single draw is used; when both are empty, nothing is drawn.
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
    public void dispatchVkBatches(State state, long pipelineLayout, ByteBuffer constants, List<LayerBatch> batches,
            class_243 snapshotCamPos, class_4184 camera, float partialTicks, int groupCount) {
        class_243 position = camera.method_19326();
        VkCommandBuffer commandBuffer = Renderer.getCommandBuffer();
        // Push constants are rewritten for each visible batch. Bytes 28, 32 and 36 carry the
        // origin offset and byte 40 the batch's first workgroup. Batches with no workgroups are
        // skipped.
        for (int i = state.firstBatch; i < state.endBatch; i++) {
            ImmPtlLayerBatch batch = (ImmPtlLayerBatch) batches.get(i);
            if (batch.groupCount == 0) {
                continue;
            }
            class_243 origin = batch.origin;
            constants.putFloat(28, (float) (origin.field_1352 - position.field_1352));
            constants.putFloat(32, (float) (origin.field_1351 - position.field_1351));
            constants.putFloat(36, (float) (origin.field_1350 - position.field_1350));
            constants.putInt(40, batch.groupOffset);
            // The whole constants buffer is pushed from offset 0 each time, so fields this loop
            // does not write keep the values the caller put there.
            VK10.vkCmdPushConstants(commandBuffer, pipelineLayout, VK10.VK_SHADER_STAGE_COMPUTE_BIT, 0, constants);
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
        // Workgroup offsets run across all batches, not just the current level, so each batch's
        // groupOffset stays valid whichever level is drawn.
        int groups = 0;
        for (LayerBatch layerBatch : batches) {
            ImmPtlLayerBatch batch = (ImmPtlLayerBatch) layerBatch;
            batch.groupOffset = groups;
            // Workgroups of 64, ticked and appended particles rounded up separately
            batch.groupCount = (batch.tickCount + 64 - 1) / 64 +
                (batch.appendCount + 64 - 1) / 64;
            groups += batch.groupCount;
        }
        return new VkLayoutResult(particleLayout, groups);
    }

    private ParticleLayout buildLayout(List<LayerBatch> batches) {
        // The linked maps keep levels and layers in first-seen order, so the output order is
        // stable for a given input order.
        Map<class_638, Map<class_3999, List<LayerBatch>>> levels = new Object2ReferenceLinkedOpenHashMap<>();
        for (LayerBatch batch : batches) {
            levels.computeIfAbsent(((ImmPtlRegionKey) batch.key).level(), ignored -> new Object2ReferenceLinkedOpenHashMap<>())
                .computeIfAbsent(batch.key.layer(), ignored -> new ReferenceArrayList<>())
                .add(batch);
        }

        Map<IParticleRenderKey, ParticleLayout.Slice> slices = new Object2ReferenceOpenHashMap<>(batches.size());
        // The caller's list is emptied and refilled in grouped order. This ordering is what keeps
        // each level's batches together for prepareView.
        batches.clear();
        int totalCount = 0;
        for (Map.Entry<class_638, Map<class_3999, List<LayerBatch>>> level : levels.entrySet()) {
            for (Map.Entry<class_3999, List<LayerBatch>> layer : level.getValue().entrySet()) {
                int start = totalCount;
                for (LayerBatch batch : layer.getValue()) {
                    // targetOffset is a running total. For example, one layer whose batches have
                    // counts 3 and 5 gives offsets 0 and 3 and a slice starting at 0 with length
                    // 8.
                    batch.targetOffset = totalCount;
                    totalCount += batch.count();
                    batches.add(batch);
                }
                // A slice is created only for a layer that has particles.
                if (totalCount > start) {
                    slices.put(
                        new ImmPtlRenderKey(layer.getKey(), level.getKey()),
                        new ParticleLayout.Slice(layer.getKey(), start, totalCount - start));
                }
            }
        }
        return ParticleLayout.of(totalCount, slices);
    }

    /**
     * Per-backend scratch state: the visible batch range [firstBatch, endBatch) and its buffer
     * offset and particle count, filled in by prepareView.
     */
    public static class State {
        int firstBatch;
        int endBatch;
        int targetOffset;
        int visibleParticleCount;
        int[] multiDrawFirst;
        int[] multiDrawCount;
    }
}
