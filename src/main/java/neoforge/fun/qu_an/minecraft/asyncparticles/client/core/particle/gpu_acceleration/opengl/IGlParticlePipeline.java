package neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl;

import java.util.List;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticlePipeline;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.LayerBatch;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.ParticleLayout;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

/**
 * OpenGL side of a particle pipeline. C is the backend state object that createGlState returns and
 * that is passed back into every other call.
 */
public interface IGlParticlePipeline<C> extends IParticlePipeline<C> {
    C createGlState();

    ParticleLayout buildGlLayout(C state, List<LayerBatch> batches, int activeParticles);

    /**
     * Also receives the active particle, layer and compute workgroup counts.
     */
    void prepareGlCompute(C state, Camera camera, float partialTick, Vec3 cameraPos,
                          int activeParticles, int layerCount, int workgroupCount);

    void drawGlCompute(C state, Camera camera, float partialTick, Vec3 cameraPos,
                       List<LayerBatch> batches, int layerCount);
}
