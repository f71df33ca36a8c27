/*
 * Exposes a TextureSheetParticle's protected position, roll, colour, size, light and UV data
 * through the GpuParticleAddon accessors that the GPU pipelines call. Position and roll come in
 * pairs of previous and current values; colour has only one, passed through both slots. Size and
 * light take the partial tick and UVs come from the particle's own getters, so subclass overrides
 * take effect.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.mixin.core.particle.gpu_acceleration;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.addon.GpuParticleAddon;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.TextureSheetParticle;

import org.spongepowered.asm.mixin.Mixin;

/**
 * What the GPU pipelines read from a texture-sheet particle. asyncparticles$getCachedLight is the
 * light-cache mixin's method on Particle.
 */
@Mixin(TextureSheetParticle.class)
public abstract class MixinTextureSheetParticle extends SingleQuadParticle implements GpuParticleAddon {
    /**
     * Present only so the class compiles as a subclass of SingleQuadParticle; Mixin does not add
     * this constructor to the target.
     */
    protected MixinTextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    @Override
    public double asyncparticles$getXo() {
        return xo;
    }

    @Override
    public double asyncparticles$getYo() {
        return yo;
    }

    @Override
    public double asyncparticles$getZo() {
        return zo;
    }

    @Override
    public double asyncparticles$getX() {
        return x;
    }

    @Override
    public double asyncparticles$getY() {
        return y;
    }

    @Override
    public double asyncparticles$getZ() {
        return z;
    }

    @Override
    public float asyncparticles$getQuadSize(float partialTick) {
        // A virtual call, so a subclass's own getQuadSize with its partial-tick scaling is used.
        return getQuadSize(partialTick);
    }

    /** Packed ABGR, the byte order of a vertex colour (red first in memory). */
    @Override
    public int asyncparticles$getOColor() {
        // Each channel is truncated from 0 to 1 to 0 to 255: red 1, green 0.5, blue 0 and alpha 1
        // give 255, 127, 0, 255, packed as 0xFF007FFF.
        return (int) (alpha * 255) << 24 | (int) (bCol * 255) << 16 | (int) (gCol * 255) << 8 | (int) (rCol * 255);
    }

    // No previous colour of its own: both slots hold the same.
    @Override
    public int asyncparticles$getColor(int oColor) {
        // Returning the argument as is gives the same colour at both ends of the tick.
        return oColor;
    }

    @Override
    public float asyncparticles$getORoll() {
        return oRoll;
    }

    @Override
    public float asyncparticles$getRoll() {
        return roll;
    }

    @Override
    public int asyncparticles$getGpuLightCoords(float partialTick) {
        // Calls the particle's own getLightColor, so overrides apply, rather than the cached
        // value.
        return getLightColor(partialTick);
    }

    @Override
    public float asyncparticles$getU0() {
        // The UV getters are virtual, so the current sprite's bounds are read at extraction time.
        return getU0();
    }

    @Override
    public float asyncparticles$getV0() {
        return getV0();
    }

    @Override
    public float asyncparticles$getU1() {
        return getU1();
    }

    @Override
    public float asyncparticles$getV1() {
        return getV1();
    }

    // Nothing to add to the written vertex here.
    @Override
    public void asyncparticles$postTick(long address, boolean append) {
    }
}
