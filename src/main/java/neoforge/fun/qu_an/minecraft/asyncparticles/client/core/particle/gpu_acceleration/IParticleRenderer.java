/*
 * Contract that lets the vanilla hook drive either backend's renderer the same way. Tick-side
 * calls build and swap in input data, frame-side calls produce and draw output, and isShouldSkip
 * tells callers when there is no data to work on. shouldRenderParticle accepts every particle.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.addon.GpuParticleAddon;

import java.util.Collection;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.world.phys.Vec3;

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
    static boolean shouldRenderParticle(GpuParticleAddon particle, Vec3 cameraPos) {
        return true;
    }

    void prepareBuffer();

    void tick(Vec3 cameraPos, Map<ParticleRenderType, ? extends Collection<TextureSheetParticle>> particlesByLayer);

    void flushBufferAndSwap(Vec3 cameraPos);

    void beginFrame(float partialTick);

    void compute(Camera camera, float partialTick);

    /** The layout of this frame's output, or null when nothing was computed. */
    @Nullable
    ParticleLayout awaitCompute();

    void render(ParticleRenderType layer);

    boolean isShouldSkip();

    /**
     * In GlTfParticleRenderer, reset and resize drop the swapped-in layout, so isShouldSkip stays
     * true until the next flushBufferAndSwap.
     */
    void reset();

    void resize(int capacity);

    void close();
}
