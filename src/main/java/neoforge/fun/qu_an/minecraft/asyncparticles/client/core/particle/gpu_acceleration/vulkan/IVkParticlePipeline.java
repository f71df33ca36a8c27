/*
 * Declares the Vulkan side of a particle pipeline. An implementation supplies compiled SPIR-V
 * bytes, a push constant size, a layout with a workgroup count built from the layer batches, and
 * dispatch recording for each batch. The pipeline layout handle and the push constant buffer come
 * from the caller. By default the shader binary and its push constant size are fixed.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.vulkan;

import java.nio.ByteBuffer;
import java.util.List;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticlePipeline;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.LayerBatch;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.ShaderCompiler;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

public interface IVkParticlePipeline<C> extends IParticlePipeline<C> {
    C createVkState();

    /**
     * Reads a precompiled SPIR-V binary from a bundled resource, using the loader in the OpenGL
     * package's ShaderCompiler.
     */
    default byte[] getSpirv() {
        return ShaderCompiler.readSpirv("/assets/asyncparticles/particle_gpu_acceleration/vk_particle_compute.spv");
    }

    /**
     * Byte size of the push constant range, 44 by default; overriding getSpirv with a shader whose
     * push constant block differs needs a matching override here.
     */
    default int getVkPushConstantSize() {
        return 44;
    }

    VkLayoutResult buildVkLayout(List<LayerBatch> batches, int maxParticles);

    void dispatchVkBatches(C state, long pipelineLayout, ByteBuffer pushConstants,
                           List<LayerBatch> batches, Vec3 snapshotCamPos, Camera camera,
                           float partialTick, int groupCount);
}
