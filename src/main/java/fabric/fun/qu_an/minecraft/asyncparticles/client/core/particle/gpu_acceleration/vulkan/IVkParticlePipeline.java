/*
 * Declares the Vulkan side of a particle pipeline. createVkState makes the per-pipeline state C,
 * and buildVkLayout turns layer batches into a layout plus a workgroup count. dispatchVkBatches
 * then records work using that state, a pipeline layout and a push-constant buffer.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.vulkan;

import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticlePipeline;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.LayerBatch;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.ShaderCompiler;

import java.nio.ByteBuffer;
import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_4184;

public interface IVkParticlePipeline<C> extends IParticlePipeline<C> {
    C createVkState();

    default byte[] getSpirv() {
        return ShaderCompiler.readSpirv("/assets/asyncparticles/particle_gpu_acceleration/vk_particle_compute.spv");
    }

    /**
     * Size in bytes of the push-constant block; an override of getSpirv whose shader declares a
     * different block must change this to match.
     */
    default int getVkPushConstantSize() {
        return 44;
    }

    VkLayoutResult buildVkLayout(List<LayerBatch> batches, int maxParticles);

    void dispatchVkBatches(C state,
                           long pipelineLayout,
                           ByteBuffer pushConstants,
                           List<LayerBatch> batches,
                           class_243 snapshotCamPos,
                           class_4184 camera,
                           float tickDelta,
                           int groupCount);
}
