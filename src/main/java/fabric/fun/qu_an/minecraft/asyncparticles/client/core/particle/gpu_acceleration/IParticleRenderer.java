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
    /** Minecraft spawns particles only within 32 blocks of the camera. */
    double MAX_DISTANCE_SQR = 32.0 * 32.0;

    static boolean shouldRenderParticle(GpuParticleAddon particle, class_243 cameraPos) {
        double dx = particle.asyncparticles$getX() - cameraPos.field_1352;
        double dy = particle.asyncparticles$getY() - cameraPos.field_1351;
        double dz = particle.asyncparticles$getZ() - cameraPos.field_1350;
        return dx * dx + dy * dy + dz * dz <= MAX_DISTANCE_SQR;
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

    boolean isShouldSkip();

    void reset();

    void resize(int capacity);

    void close();
}
