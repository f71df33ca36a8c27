package neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.addon.GpuParticleAddon;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.system.MemoryUtil;

public interface IParticlePipeline<C> {
    IParticleBatchKey batchKey(TextureSheetParticle particle);

    IParticleRenderKey renderKey(ParticleRenderType layer);

    /**
     * if any vertex packer is supported, but most backends
     * only accept one format.
     *
     * @return vertex format of the input raw particle data
     */
    default ParticleVertexFormat getInputFormat() {
        return ParticleVertexFormats.RAW_PARTICLE;
    }

    /**
     * group particles into batches
     *
     * @param particles the original particle data
     * @return grouped particle data
     */
    <T extends Collection<TextureSheetParticle>> Map<IParticleBatchKey, Collection<TextureSheetParticle>>
    groupParticles(Map<ParticleRenderType, T> particles);

    /**
     * create a new LayerBatch for a given particle render layer
     *
     * @param snapshotCamPos camera position at tick hook
     * @return a fresh LayerBatch that defines how particles should be
     * grouped, culled, and rendered
     */
    LayerBatch createBatch(IParticleBatchKey key, Vec3 snapshotCamPos);

    /**
     * get the position origin of a batch
     *
     * @param snapshotCamPos camera position at tick hook
     * @return the offset applied to all particle positions when writing
     * them into the flat buffer
     */
    Vec3 positionOrigin(LayerBatch batch, Vec3 snapshotCamPos);

    /**
     * Writes one vertex per accepted particle into the scratch area at vertexAddr, then copies it
     * to memcpyTargetAddr, advancing the target by one stride each time. Returns the number
     * written. With append false, dead particles and those failing shouldRenderParticle are
     * skipped; with append true every particle is written.
     */
    default int extractBatch(
            C pipelineState,
            Collection<TextureSheetParticle> particles,
            LayerBatch batch,
            long vertexAddr, long memcpyTargetAddr,
            Vec3 cameraPos,
            boolean append
    ) {
        // Stride is always RAW_PARTICLE's size, even if getInputFormat is overridden; the writes
        // below end at byte 68, and only stride bytes are copied.
        int stride = ParticleVertexFormats.RAW_PARTICLE.getVertexSize();

        // Positions are stored as floats relative to the origin to keep values small, e.g. x
        // 1000.25 with origin 1000 stores 0.25.
        Vec3 origin = positionOrigin(batch, cameraPos);
        double ox = origin.x;
        double oy = origin.y;
        double oz = origin.z;
        int count = 0;
        for (TextureSheetParticle particle : particles) {
            GpuParticleAddon p = (GpuParticleAddon) particle;
            if (!append && (!particle.isAlive() || !IParticleRenderer.shouldRenderParticle(p, cameraPos))) continue;
            // offset: 0, 4 bytes
            MemoryUtil.memPutFloat(vertexAddr + 0, (float) (p.asyncparticles$getXo() - ox));
            MemoryUtil.memPutFloat(vertexAddr + 4, (float) (p.asyncparticles$getYo() - oy));
            MemoryUtil.memPutFloat(vertexAddr + 8, (float) (p.asyncparticles$getZo() - oz));

            MemoryUtil.memPutFloat(vertexAddr + 12, (float) (p.asyncparticles$getX() - ox));
            MemoryUtil.memPutFloat(vertexAddr + 16, (float) (p.asyncparticles$getY() - oy));
            MemoryUtil.memPutFloat(vertexAddr + 20, (float) (p.asyncparticles$getZ() - oz));

            // Fields are written out of offset order: 24 and 28 hold quad size at partial 0 and 1,
            // 48 and 52 previous and current colour, 60 and 64 previous and current roll.
            MemoryUtil.memPutFloat(vertexAddr + 24, p.asyncparticles$getQuadSize(0f));
            int oColor = p.asyncparticles$getOColor();
            MemoryUtil.memPutInt(vertexAddr + 48, oColor);
            MemoryUtil.memPutFloat(vertexAddr + 60, p.asyncparticles$getORoll());

            // Appended particles use the cached light; others sample light coords at partial 0.
            MemoryUtil.memPutInt(vertexAddr + 56, append ? p.asyncparticles$getCachedLight() : p.asyncparticles$getGpuLightCoords(0f));
            MemoryUtil.memPutFloat(vertexAddr + 32, p.asyncparticles$getU0());
            MemoryUtil.memPutFloat(vertexAddr + 36, p.asyncparticles$getV0());
            MemoryUtil.memPutFloat(vertexAddr + 40, p.asyncparticles$getU1());
            MemoryUtil.memPutFloat(vertexAddr + 44, p.asyncparticles$getV1());

            MemoryUtil.memPutFloat(vertexAddr + 28, p.asyncparticles$getQuadSize(1f));
            // Current colour is derived from the previous one, so oColor must be read first.
            MemoryUtil.memPutInt(vertexAddr + 52, p.asyncparticles$getColor(oColor));
            MemoryUtil.memPutFloat(vertexAddr + 64, p.asyncparticles$getRoll());

            // Runs after every field is written and before the copy, so anything it writes into
            // the scratch vertex is copied too.
            p.asyncparticles$postTick(vertexAddr, append);
            MemoryUtil.memCopy(vertexAddr, memcpyTargetAddr, stride);

            memcpyTargetAddr += stride;
            count++;
        }

        return count;
    }

    /**
     * perform transformations once before processing particles within the frustum
     *
     * @param pipelineState  state object for current frame
     * @param batches        LayerBatch collection submitted by the tick
     * @param camera         current camera
     * @param partialTicks   current partial tick
     * @return specially designed for OpenGL backend multi compute optimization
     * to provide a condition to determine if recomputation of
     * particle processing is necessary.
     */
    @Nullable
    IComputeReuseCondition prepareView(C pipelineState, List<LayerBatch> batches, Camera camera,
                                       float partialTicks);
}
