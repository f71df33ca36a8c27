/*
 * Common contract of the OpenGL and Vulkan particle renderers. The tick side groups particles into
 * batches and swaps them in as the current data, and the frame side turns that data into quads
 * once per view and then draws one layer's slice at a time. Swapped data outlives frames, so every
 * frame draws the last swapped tick until the next swap replaces it.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration;

import fabric.fun.qu_an.minecraft.asyncparticles.client.addon.GpuParticleAddon;

import java.util.Collection;
import java.util.Map;

import net.minecraft.class_243;
import net.minecraft.class_3999;
import net.minecraft.class_4003;
import net.minecraft.class_4184;

import org.jetbrains.annotations.Nullable;

/**
 * Draws particles on the GPU. Each tick: prepareBuffer, tick, flushBufferAndSwap; each frame:
 * beginFrame, compute, then awaitCompute and render per layer.
 */
public interface IParticleRenderer {
    /**
     * Minecraft draws every live particle of the level whatever its distance from the camera (and
     * another level's particles are seen through portals), so a selected particle is never dropped.
     */
    static boolean shouldRenderParticle(GpuParticleAddon particle, class_243 cameraPos) {
        // Both arguments are ignored, so the answer never depends on the particle or the camera.
        return true;
    }

    void prepareBuffer();

    void tick(class_243 cameraPos, Map<class_3999, ? extends Collection<class_4003>> particlesByLayer);

    void flushBufferAndSwap(class_243 cameraPos);

    void beginFrame(float partialTick);

    void compute(class_4184 camera, float partialTick);

    /** The layout of this frame's output, or null when nothing was computed. */
    @Nullable
    ParticleLayout awaitCompute();

    void render(class_3999 layer);

    /**
     * Both renderers return true while no layout is swapped in; callers then skip compute and
     * render.
     */
    boolean isShouldSkip();

    /**
     * Drops the swapped data and output but keeps the buffers; resize also frees them and
     * reallocates at the new particle capacity.
     */
    void reset();

    void resize(int capacity);

    void close();
}
