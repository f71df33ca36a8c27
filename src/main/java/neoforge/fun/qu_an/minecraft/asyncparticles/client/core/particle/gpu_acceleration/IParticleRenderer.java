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
    /** Minecraft spawns particles only within 32 blocks of the camera. */
    double MAX_DISTANCE_SQR = 32.0 * 32.0;

    static boolean shouldRenderParticle(GpuParticleAddon particle, Vec3 cameraPos) {
        double dx = particle.asyncparticles$getX() - cameraPos.x;
        double dy = particle.asyncparticles$getY() - cameraPos.y;
        double dz = particle.asyncparticles$getZ() - cameraPos.z;
        return dx * dx + dy * dy + dz * dz <= MAX_DISTANCE_SQR;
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

    void reset();

    void resize(int capacity);

    void close();
}
