/*
 * Exposes a texture-sheet particle's state to the GPU pipelines through GpuParticleAddon: its
 * current and previous positions, its quad size and light at a partial tick, its packed colour,
 * its roll, its sprite UV bounds, and a post-tick hook. Each getter reads a field or calls the
 * particle's own method with no caching, so every value is current when the pipeline reads it.
 * OpalLight, when present, gets its say after the pipeline has written the particle.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.mixin.core.particle.gpu_acceleration;

import fabric.fun.qu_an.minecraft.asyncparticles.client.addon.GpuParticleAddon;
import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.opallight.OpalLightCompat;
import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.opallight.OpalLightEarlyCompat;

import net.minecraft.class_3940;
import net.minecraft.class_4003;
import net.minecraft.class_5253;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;

/**
 * What the GPU pipelines read from a texture-sheet particle. asyncparticles$getCachedLight is the
 * light-cache mixin's method on class_703.
 */
@Mixin(class_4003.class)
public abstract class MixinTextureSheetParticle extends class_3940 implements GpuParticleAddon {
    /**
     * This constructor exists only so the class can extend class_3940.
     */
    protected MixinTextureSheetParticle(class_638 level, double x, double y, double z) {
        super(level, x, y, z);
    }

    @Override
    public double asyncparticles$getXo() {
        return field_3858;
    }

    @Override
    public double asyncparticles$getYo() {
        return field_3838;
    }

    @Override
    public double asyncparticles$getZo() {
        return field_3856;
    }

    @Override
    public double asyncparticles$getX() {
        return field_3874;
    }

    @Override
    public double asyncparticles$getY() {
        return field_3854;
    }

    @Override
    public double asyncparticles$getZ() {
        return field_3871;
    }

    @Override
    public float asyncparticles$getQuadSize(float partialTick) {
        // The size depends on the partial tick, so the pipeline must pass the same partialTick
        // that it uses for interpolation.
        return method_18132(partialTick);
    }

    /** Packed ABGR, the byte order of a vertex colour (red first in memory). */
    @Override
    public int asyncparticles$getOColor() {
        // Each float component is scaled by 255 and truncated by the int cast. For example, 1.0
        // gives 255 and 0.5 gives 127, not 128.
        return class_5253.class_8045.method_48344((int) (field_3841 * 255), (int) (field_3859 * 255), (int) (field_3842 * 255), (int) (field_3861 * 255));
    }

    // No previous colour of its own: both slots hold the same.
    @Override
    public int asyncparticles$getColor(int oColor) {
        return oColor;
    }

    @Override
    public float asyncparticles$getORoll() {
        return field_3857;
    }

    @Override
    public float asyncparticles$getRoll() {
        return field_3839;
    }

    @Override
    public int asyncparticles$getGpuLightCoords(float partialTick) {
        // The light is taken from method_3068 at the given partial tick, not from the light cache.
        return method_3068(partialTick);
    }

    @Override
    public float asyncparticles$getU0() {
        // The four UV getters return the sprite's bounds. U0/V0 and U1/V1 are the opposite corners
        // the quad spans.
        return method_18133();
    }

    @Override
    public float asyncparticles$getV0() {
        return method_18135();
    }

    @Override
    public float asyncparticles$getU1() {
        return method_18134();
    }

    @Override
    public float asyncparticles$getV1() {
        return method_18136();
    }

    @Override
    public void asyncparticles$postTick(long address, boolean append) {
        // The pipeline's address and append flag are passed to OpalLight unchanged. Without
        // OpalLight, the hook does nothing.
        if (OpalLightEarlyCompat.AVAILABLE) OpalLightCompat.apply(this, append, address);
    }
}
