/*
 * Sets out how particles are grouped into batches, laid out and packed into native vertex memory,
 * with a per-pipeline state object of type C. Particles are grouped by batch key and each batch
 * gets a LayerBatch. extractBatch then writes one raw record per admitted particle, with positions
 * taken relative to positionOrigin. prepareView returns the condition that decides whether earlier
 * results may be reused, or null.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration;

import fabric.fun.qu_an.minecraft.asyncparticles.client.addon.GpuParticleAddon;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.class_243;
import net.minecraft.class_3999;
import net.minecraft.class_4003;
import net.minecraft.class_4184;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.system.MemoryUtil;

public interface IParticlePipeline<C> {
    IParticleBatchKey batchKey(class_4003 p);

    IParticleRenderKey renderKey(class_3999 layer);

    /**
     * The default input format is RAW_PARTICLE, the same format whose vertex size extractBatch
     * uses as its stride.
     */
    default ParticleVertexFormat getInputFormat() {
        return ParticleVertexFormats.RAW_PARTICLE;
    }

    <T extends Collection<class_4003>> Map<IParticleBatchKey, Collection<class_4003>> groupParticles(Map<class_3999, T> particles);

    LayerBatch createBatch(IParticleBatchKey key, class_243 snapshotCamPos);

    class_243 positionOrigin(LayerBatch batch, class_243 snapshotCamPos);

    /**
     * Compute particle vertex.
     *
     * @param particles readonly
     * @param address   read/write
     * @param dstAddress read/write
     * @return actual vertex count
     */
    default int extractBatch(
            C pipelineState,
            Collection<class_4003> particles,
            LayerBatch batch,
            long address,
            long dstAddress,
            class_243 cameraPos,
            boolean append
    ) {
        // Each record is built at address and then copied, stride bytes, to dstAddress, so address
        // is scratch space reused for every particle.
        int stride = ParticleVertexFormats.RAW_PARTICLE.getVertexSize();
        // Positions are stored as floats relative to this origin, which keeps the values small;
        // for example, an x of 1000.25 with origin x 1000.0 is written as 0.25.
        class_243 o = positionOrigin(batch, cameraPos);
        double ox = o.field_1352;
        double oy = o.field_1351;
        double oz = o.field_1350;
        int count = 0;
        for (class_4003 obj : particles) {
            var particle = (GpuParticleAddon) obj;
            // && binds tighter than ||, so append alone admits a particle and skips both
            // the method_3086 and the render checks.
            if (append || (obj.method_3086()) && IParticleRenderer.shouldRenderParticle(particle, cameraPos)) {
                // Offsets 0 to 8 hold the previous position and offsets 12 to 20 the current one.
                MemoryUtil.memPutFloat(address, (float) (particle.asyncparticles$getXo() - ox));
                MemoryUtil.memPutFloat(address + 4, (float) (particle.asyncparticles$getYo() - oy));
                MemoryUtil.memPutFloat(address + 8, (float) (particle.asyncparticles$getZo() - oz));
                MemoryUtil.memPutFloat(address + 12, (float) (particle.asyncparticles$getX() - ox));
                MemoryUtil.memPutFloat(address + 16, (float) (particle.asyncparticles$getY() - oy));
                MemoryUtil.memPutFloat(address + 20, (float) (particle.asyncparticles$getZ() - oz));
                // Fields are not written in offset order: quad sizes sit at 24 and 28, UVs at 32
                // to 44, colours at 48 and 52, light at 56, and rolls at 60 and 64.
                MemoryUtil.memPutFloat(address + 24, particle.asyncparticles$getQuadSize(0));
                // The colour written at 48 is also passed to getColor, so the value at 52 is
                // derived from it.
                int i = particle.asyncparticles$getOColor();
                MemoryUtil.memPutInt(address + 48, i);
                MemoryUtil.memPutFloat(address + 60, particle.asyncparticles$getORoll());
                // Appended particles use their cached light; the others read it again through
                // getGpuLightCoords.
                MemoryUtil.memPutInt(address + 56,
                        append
                                ? particle.asyncparticles$getCachedLight()
                                : particle.asyncparticles$getGpuLightCoords(0)
                );
                MemoryUtil.memPutFloat(address + 32, particle.asyncparticles$getU0());
                MemoryUtil.memPutFloat(address + 36, particle.asyncparticles$getV0());
                MemoryUtil.memPutFloat(address + 40, particle.asyncparticles$getU1());
                MemoryUtil.memPutFloat(address + 44, particle.asyncparticles$getV1());
                MemoryUtil.memPutFloat(address + 28, particle.asyncparticles$getQuadSize(1));
                MemoryUtil.memPutInt(address + 52, particle.asyncparticles$getColor(i));
                MemoryUtil.memPutFloat(address + 64, particle.asyncparticles$getRoll());
                // postTick runs before the copy, so whatever it leaves at address is what reaches
                // dstAddress.
                particle.asyncparticles$postTick(address, append);
                MemoryUtil.memCopy(address, dstAddress, stride);
                // dstAddress advances only for admitted particles, so the output records stay
                // contiguous.
                dstAddress += stride;
                count++;
            }
        }
        // This can be less than the size of particles when particles are culled.
        return count;
    }

    /**
     * May return null instead of a reuse condition for this camera and partial tick.
     */
    @Nullable
    IComputeReuseCondition prepareView(C pipelineState, List<LayerBatch> batches, class_4184 camera, float pTicks);
}
