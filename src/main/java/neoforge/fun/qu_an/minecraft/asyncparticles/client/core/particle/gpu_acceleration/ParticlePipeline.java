/*
 * Supplies a basic GPU particle pipeline for both OpenGL and Vulkan. Particles are batched by
 * their own render type, and their positions are written relative to the camera position captured
 * at tick time. The GPU stage then receives the shift from that snapshot to the current camera. On
 * OpenGL, buildGlLayout has to run before drawGlCompute for the same State, because it fills the
 * draw ranges that the draw reads. On Vulkan, buildVkLayout returns the slices and the work-group
 * count that dispatchVkBatches dispatches. Both layout methods assign each batch's targetOffset so
 * that non-empty batches pack back to back in list order.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntList;
import it.unimi.dsi.fastutil.objects.Object2ReferenceOpenHashMap;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.backend.Backends;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.IGlParticlePipeline;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.ParticleTransformFeedbackShader;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.vulkan.IVkParticlePipeline;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.vulkan.VkLayoutResult;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.world.phys.Vec3;
import net.vulkanmod.vulkan.Renderer;

import org.lwjgl.opengl.GL11;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VkCommandBuffer;

public class ParticlePipeline implements
        IGlParticlePipeline<ParticlePipeline.State>, IVkParticlePipeline<ParticlePipeline.State> {
    @Override
    public ParticlePipeline.State createGlState() {
        // Each call gives a fresh State whose draw arrays stay null until buildGlLayout fills
        // them.
        return new ParticlePipeline.State();
    }

    @Override
    public ParticlePipeline.State createVkState() {
        // The Vulkan path keeps no state here; dispatchVkBatches never reads its state argument.
        return null;
    }

    @Override
    public IParticleBatchKey batchKey(TextureSheetParticle particle) {
        // Every render type object must also implement IParticleBatchKey, or this cast throws
        // ClassCastException.
        return (IParticleBatchKey) particle.getRenderType();
    }

    @Override
    public IParticleRenderKey renderKey(ParticleRenderType key) {
        return (IParticleRenderKey) key;
    }

    @Override
    public <T extends Collection<TextureSheetParticle>> Map<IParticleBatchKey, Collection<TextureSheetParticle>> groupParticles(Map<ParticleRenderType, T> particles) {
        // The caller's map is returned as is, so there is one batch per render type and both sides
        // share the same map object. This relies on every key also being an IParticleBatchKey.
        @SuppressWarnings("unchecked")
        var grouped = (Map<IParticleBatchKey, Collection<TextureSheetParticle>>) (Object) particles;
        return grouped;
    }

    @Override
    public LayerBatch createBatch(IParticleBatchKey key, Vec3 snapshotCamPos) {
        return new LayerBatch(key);
    }

    @Override
    public Vec3 positionOrigin(LayerBatch batch, Vec3 snapshotCamPos) {
        // Positions are stored relative to the tick-time camera, which keeps the float values
        // small near the player.
        return snapshotCamPos;
    }

    @Override
    public IComputeReuseCondition prepareView(ParticlePipeline.State state, List<LayerBatch> batches, Camera camera, float partialTicks) {
        // There is no per-view work here, so compute results may always be reused.
        return IComputeReuseCondition.DUMMY;
    }

    @Override
    public void prepareGlCompute(ParticlePipeline.State state, Camera camera, float partialTicks, Vec3 snapshotCamPos, int maxParticles, int transformFeedback, int targetBuffer) {
        ParticleTransformFeedbackShader.INSTANCE.use();
        Vec3 camPos = camera.getPosition();
        // Uploads the partial tick, the camera left and up vectors, and the snapshot-to-current
        // camera shift. For example, a snapshot x of 10.0 with a camera x of 10.5 gives -0.5.
        ParticleTransformFeedbackShader.INSTANCE.setup(
                partialTicks,
                camera.getLeftVector().x(), camera.getLeftVector().y(), camera.getLeftVector().z(),
                camera.getUpVector().x(), camera.getUpVector().y(), camera.getUpVector().z(),
                (float) (snapshotCamPos.x - camPos.x), (float) (snapshotCamPos.y - camPos.y), (float) (snapshotCamPos.z - camPos.z)
        );
        // The range is bound only when transformFeedback is 0. Budget is maxParticles particles times 4
        // vertices times vertex size, e.g. 100 × 4 × 28 = 11200 bytes; the long cast avoids int overflow.
        if (transformFeedback == 0) {
            long byteBudget = (long) maxParticles * 4 * ParticleVertexFormats.IDENTITY_PARTICLE.getVertexSize();
            Backends.glTf.glBindTransformFeedbackBufferRange(0, 0, targetBuffer, 0, byteBudget);
        }
    }

    @Override
    public void drawGlCompute(ParticlePipeline.State state, Camera camera, float partialTicks, Vec3 snapshotCamPos, List<LayerBatch> batches, int maxParticles) {
        // Draws one GL_POINTS range for each non-empty tick or append range recorded by
        // buildGlLayout.
        Backends.gl.glMultiDrawArrays(GL11.GL_POINTS, state.multiDrawFirst, state.multiDrawCount);
    }

    @Override
    public void dispatchVkBatches(ParticlePipeline.State state, long computePipelineLayout, ByteBuffer pushConstantBuffer, List<LayerBatch> batches, Vec3 snapshotCamPos, Camera camera, float partialTicks, int totalParticleGroups) {
        Vec3 camPos = camera.getPosition();
        VkCommandBuffer commandBuffer = Renderer.getCommandBuffer();

        // Bytes 28 to 39 carry the snapshot-to-camera shift as three floats, and byte 40 an int of
        // 0. The bytes before 28 keep whatever the caller wrote there.
        pushConstantBuffer.putFloat(28, (float) (snapshotCamPos.x - camPos.x));
        pushConstantBuffer.putFloat(32, (float) (snapshotCamPos.y - camPos.y));
        pushConstantBuffer.putFloat(36, (float) (snapshotCamPos.z - camPos.z));
        pushConstantBuffer.putInt(40, 0);

        // The constants are pushed at offset 0, followed by a one-dimensional dispatch of the
        // group count from buildVkLayout.
        VK10.vkCmdPushConstants(commandBuffer, computePipelineLayout, VK10.VK_SHADER_STAGE_COMPUTE_BIT, 0, pushConstantBuffer);
        VK10.vkCmdDispatch(commandBuffer, totalParticleGroups, 1, 1);
    }

    @Override
    public ParticleLayout buildGlLayout(ParticlePipeline.State state, List<LayerBatch> batches, int maxParticles) {
        // Appended particles sit after the maxParticles input slots, so their draw start is
        // maxParticles plus appendOffset. Each batch adds at most two ranges, hence capacity layerCount * 2; empty
        // ranges are skipped.
        int layerCount = batches.size();
        Map<IParticleRenderKey, ParticleLayout.Slice> slices = new Object2ReferenceOpenHashMap<>(layerCount);
        IntList multiDrawFirst = new IntArrayList(layerCount * 2), multiDrawCount = new IntArrayList(layerCount * 2);
        int particleOffset = 0;
        for (LayerBatch b : batches) {
            // With maxParticles 1000, appendOffset 5 and appendCount 3, the append range is first
            // 1005, count 3.
            int tc = b.tickCount, ac = b.appendCount;
            if (tc > 0) {
                multiDrawFirst.add(b.tickOffset);
                multiDrawCount.add(tc);
            }
            if (ac > 0) {
                multiDrawFirst.add(maxParticles + b.appendOffset);
                multiDrawCount.add(ac);
            }
            // Output order is each batch's tick particles, then its appended ones, batch after
            // batch. For example, batches of 3+2 and 4+0 particles get targetOffsets 0 and 5,
            // giving a total of 9.
            b.targetOffset = particleOffset;
            int ct = tc + ac;
            if (ct > 0) {
                // Empty batches get no slice, and a repeated key replaces the earlier slice. The
                // key object must also implement IParticleRenderKey.
                slices.put((IParticleRenderKey) b.key, new ParticleLayout.Slice(b.key.layer(), particleOffset, ct));
                particleOffset += ct;
            }
        }
        // These arrays are overwritten on every call and read by drawGlCompute.
        state.multiDrawFirst = multiDrawFirst.toIntArray();
        state.multiDrawCount = multiDrawCount.toIntArray();
        return ParticleLayout.of(particleOffset, slices);
    }

    @Override
    public VkLayoutResult buildVkLayout(List<LayerBatch> batches, int maxParticles) {
        Map<IParticleRenderKey, ParticleLayout.Slice> slices = new Object2ReferenceOpenHashMap<>(batches.size());
        int particleOffset = 0, totalParticleGroups = 0;
        for (LayerBatch b : batches) {
            b.targetOffset = particleOffset;
            // The same packing as the GL layout applies, but it uses the batch's combined count.
            int n = b.count();
            if (n > 0) {
                slices.put((IParticleRenderKey) b.key, new ParticleLayout.Slice(b.key.layer(), particleOffset, n));
                particleOffset += n;
            }
            // 64 particles per compute work group
            totalParticleGroups += (b.tickCount + 64 - 1) / 64;
            // Tick and append ranges round up separately. For example, 65 tick particles and 1
            // appended particle need 2 + 1 = 3 groups, while an empty range adds none.
            totalParticleGroups += (b.appendCount + 64 - 1) / 64;
        }
        return new VkLayoutResult(ParticleLayout.of(particleOffset, slices), totalParticleGroups);
    }

    /**
     * Holds parallel arrays of equal length, where each index is one draw range's first vertex and
     * count.
     */
    public static class State {
        int[] multiDrawFirst, multiDrawCount;
    }
}
