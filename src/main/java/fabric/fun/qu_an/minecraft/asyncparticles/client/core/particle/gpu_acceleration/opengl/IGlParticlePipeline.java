/*
 * Declares the OpenGL side of a particle pipeline whose per-pipeline state has the
 * implementer-chosen type C. createGlState produces that state, and each of the other three
 * methods takes a C as its first argument. One state object therefore runs through layout
 * building, compute preparation with a transform feedback and a target buffer, and drawing for a
 * list of layer batches.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl;

import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticlePipeline;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.LayerBatch;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.ParticleLayout;

import java.util.List;

import net.minecraft.class_243;
import net.minecraft.class_4184;

public interface IGlParticlePipeline<C> extends IParticlePipeline<C> {
    C createGlState();

    ParticleLayout buildGlLayout(C state, List<LayerBatch> batches, int maxParticles);

    void prepareGlCompute(C state,
                          class_4184 camera,
                          float tickDelta,
                          class_243 snapshotCamPos,
                          int maxParticles,
                          int transformFeedback,
                          int targetBuffer);

    void drawGlCompute(C state,
                       class_4184 camera,
                       float tickDelta,
                       class_243 snapshotCamPos,
                       List<LayerBatch> batches,
                       int maxParticles);
}
