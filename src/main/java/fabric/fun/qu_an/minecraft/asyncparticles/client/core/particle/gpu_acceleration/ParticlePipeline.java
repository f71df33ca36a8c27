/*
 * Default pipeline for both OpenGL and Vulkan. Particles are batched by their own layer, and
 * positions are stored relative to the snapshot camera; the shader then receives the offset of the
 * snapshot camera from the current one. On OpenGL, buildGlLayout fills State's multi-draw arrays
 * and drawGlCompute reads them, so the layout must be built before drawing. On Vulkan,
 * buildVkLayout yields the output layout and the group count that dispatchVkBatches dispatches.
 * Both layouts pack non-empty batches back to back.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration;

import fabric.fun.qu_an.minecraft.asyncparticles.client.core.backend.Backends;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.IGlParticlePipeline;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.ParticleTransformFeedbackShader;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.vulkan.IVkParticlePipeline;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.vulkan.VkLayoutResult;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.objects.Object2ReferenceOpenHashMap;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.class_243;
import net.minecraft.class_3999;
import net.minecraft.class_4003;
import net.minecraft.class_4184;
import net.vulkanmod.vulkan.Renderer;

import org.lwjgl.opengl.GL11C;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VkCommandBuffer;

public class ParticlePipeline implements IGlParticlePipeline<ParticlePipeline.State>, IVkParticlePipeline<ParticlePipeline.State> {
    @Override
    public State createGlState() {
        return new State();
    }

    @Override
    public State createVkState() {
        // The Vulkan path keeps no state; dispatchVkBatches never reads vkState.
        return null;
    }

    @Override
    public IParticleBatchKey batchKey(class_4003 p) {
        // The particle's layer object is itself the batch key, which matches groupParticles.
        return (IParticleBatchKey) p.method_18122();
    }

    @Override
    public IParticleRenderKey renderKey(class_3999 layer) {
        return (IParticleRenderKey) layer;
    }

    @Override
    public <T extends Collection<class_4003>> Map<IParticleBatchKey, Collection<class_4003>> groupParticles(Map<class_3999, T> particles) {
        // Returns the caller's own map through a raw cast, so grouping is by layer and relies on
        // each layer object being an IParticleBatchKey.
        return (Map) particles;
    }

    @Override
    public LayerBatch createBatch(IParticleBatchKey key, class_243 snapshotCamPos) {
        return new LayerBatch(key);
    }

    @Override
    public class_243 positionOrigin(LayerBatch batch, class_243 snapshotCamPos) {
        // Using the snapshot camera as origin makes extracted positions relative to it.
        return snapshotCamPos;
    }

    @Override
    public IComputeReuseCondition prepareView(State pipelineState, List<LayerBatch> batches, class_4184 camera, float pTicks) {
        return IComputeReuseCondition.DUMMY;
    }

    @Override
    public void prepareGlCompute(State glState, class_4184 camera, float pTicks, class_243 snapshotCamPos, int maxParticles, int transformFeedback, int targetBuffer) {
        ParticleTransformFeedbackShader.INSTANCE.use();
        // The last three arguments are the snapshot camera minus the current camera; for example,
        // a snapshot x of 10.5 and a current x of 10.0 give 0.5.
        var cameraPos = camera.method_19326();
        ParticleTransformFeedbackShader.INSTANCE
                .setup(pTicks,
                        camera.method_35689().x(), camera.method_35689().y(), camera.method_35689().z(),
                        camera.method_19336().x(), camera.method_19336().y(), camera.method_19336().z(),
                        (float) (snapshotCamPos.field_1352 - cameraPos.field_1352),
                        (float) (snapshotCamPos.field_1351 - cameraPos.field_1351),
                        (float) (snapshotCamPos.field_1350 - cameraPos.field_1350)
                );
        // The 4L keeps the product in long. For example, 1000 particles with a 28-byte vertex give
        // 1000 * 4 * 28 = 112000 bytes.
        if (transformFeedback == 0) {
            // The size comes from IDENTITY_PARTICLE rather than the RAW_PARTICLE input format,
            // because it covers targetBuffer.
            long size = maxParticles * 4L * ParticleVertexFormats.IDENTITY_PARTICLE.getVertexSize();
            Backends.glTf.glBindTransformFeedbackBufferRange(0, 0, targetBuffer, 0, size);
        }
    }

    @Override
    public void drawGlCompute(State glState, class_4184 camera, float pTicks, class_243 snapshotCamPos, List<LayerBatch> batches, int maxParticles) {
        // Draws points over the ranges from the last buildGlLayout; these arrays stay null until
        // buildGlLayout has run on this State.
        Backends.gl.glMultiDrawArrays(GL11C.GL_POINTS, glState.multiDrawFirst, glState.multiDrawCount);
    }

    @Override
    public void dispatchVkBatches(State vkState,
                                  long pipelineLayout,
                                  ByteBuffer constants,
                                  List<LayerBatch> batches,
                                  class_243 snapshotCamPos, class_4184 camera, float pTicks, int groupCount) {
        var cameraPos = camera.method_19326();
        VkCommandBuffer cmd = Renderer.getCommandBuffer();
        // Absolute puts leave the buffer's position unchanged, so the push sends the range the
        // caller set up, with only bytes 28 to 43 changed here.
        constants.putFloat(28, (float) (snapshotCamPos.field_1352 - cameraPos.field_1352));
        constants.putFloat(32, (float) (snapshotCamPos.field_1351 - cameraPos.field_1351));
        constants.putFloat(36, (float) (snapshotCamPos.field_1350 - cameraPos.field_1350));
        constants.putInt(40, 0);
        VK10.vkCmdPushConstants(cmd, pipelineLayout, VK10.VK_SHADER_STAGE_COMPUTE_BIT, 0, constants);
        VK10.vkCmdDispatch(cmd, groupCount, 1, 1);
    }

    @Override
    public ParticleLayout buildGlLayout(State glState, List<LayerBatch> batches, int maxParticles) {
        int size = batches.size();
        Map<IParticleRenderKey, ParticleLayout.Slice> slices = new Object2ReferenceOpenHashMap<>(size);
        // counts/firsts arrays are non-overlapped between tick/new point
        IntArrayList firsts = new IntArrayList(size * 2);
        IntArrayList counts = new IntArrayList(size * 2);
        int offset = 0;
        for (LayerBatch b : batches) {
            int tick = b.tickCount;
            int append = b.appendCount;
            // Tick records are read from tickOffset and appended records from after the first
            // maxParticles slots, so each batch adds up to two draw ranges. For example, with
            // maxParticles 100, batch A (tick 3 at 0, append 2 at 0) and batch B (append 4 at 2)
            // give firsts [0, 100, 102] and counts [3, 2, 4].
            if (tick > 0) {
                firsts.add(b.tickOffset);
                counts.add(tick);
            }
            if (append > 0) {
                firsts.add(maxParticles + b.appendOffset);
                counts.add(append);
            }
            // An empty batch still gets targetOffset, set to the current offset, but it gets no
            // slice.
            b.targetOffset = offset;
            int count = tick + append;
            if (count > 0) {
                // In the example above, A covers slots 0 to 4 and B covers 5 to 8, for a total of
                // 9.
                slices.put((IParticleRenderKey) b.key, new ParticleLayout.Slice(b.key.layer(), offset, count));
                offset += count;
            }
        }
        // Both arrays have one entry per draw range and the same length.
        glState.multiDrawFirst = firsts.toIntArray();
        glState.multiDrawCount = counts.toIntArray();
        return ParticleLayout.of(offset, slices);
    }

    @Override
    public VkLayoutResult buildVkLayout(List<LayerBatch> batches, int maxParticles) {
        Map<IParticleRenderKey, ParticleLayout.Slice> slices = new Object2ReferenceOpenHashMap<>(batches.size());
        int offset = 0;
        // For each batch, tickCount and appendCount are each divided by 64 and rounded up,
        // separately; for example, tick 65 and append 1 add 2 + 1 = 3 groups, and zero counts add
        // none.
        int groupCount = 0;
        for (LayerBatch b : batches) {
            b.targetOffset = offset;
            // Here the slice size comes from count(), whereas the GL layout adds tickCount and
            // appendCount.
            int count = b.count();
            if (count > 0) {
                slices.put((IParticleRenderKey) b.key, new ParticleLayout.Slice(b.key.layer(), offset, count));
                offset += count;
            }
            // Tick Groups
            groupCount += (b.tickCount + 64 - 1) / 64;
            // Append Groups
            groupCount += (b.appendCount + 64 - 1) / 64;
        }
        return new VkLayoutResult(ParticleLayout.of(offset, slices), groupCount);
    }

    /**
     * GL state created by createGlState, written by buildGlLayout and read by drawGlCompute.
     */
    public static class State {
        /**
         * multiDrawFirst[i] and multiDrawCount[i] are the start and length of draw range i.
         */
        int[] multiDrawFirst;
        int[] multiDrawCount;
    }
}
