/*
 * Declares the OpenGL side of a particle pipeline, generic over a backend state type C. The object
 * returned by createGlState is handed back as the first argument of buildGlLayout,
 * prepareGlCompute and drawGlCompute. buildGlLayout turns the layer batches and a particle
 * capacity into a ParticleLayout. The compute methods take the camera, the partial tick and a
 * separate snapshot camera position.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl;

import java.util.List;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticlePipeline;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.LayerBatch;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.ParticleLayout;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

public interface IGlParticlePipeline<C> extends IParticlePipeline<C> {
    C createGlState();

    ParticleLayout buildGlLayout(C state, List<LayerBatch> batches, int maxParticles);

    /**
     * Also receives the input capacity in particles, the transform feedback object (0 for none)
     * and the output buffer.
     */
    void prepareGlCompute(C state, Camera camera, float partialTick, Vec3 snapshotCamPos,
                          int maxParticles, int transformFeedback, int targetBuffer);

    /**
     * Takes the same kind of batch list as buildGlLayout, but no transform feedback object or
     * output buffer, unlike prepareGlCompute.
     */
    void drawGlCompute(C state, Camera camera, float partialTick, Vec3 snapshotCamPos,
                       List<LayerBatch> batches, int maxParticles);
}
