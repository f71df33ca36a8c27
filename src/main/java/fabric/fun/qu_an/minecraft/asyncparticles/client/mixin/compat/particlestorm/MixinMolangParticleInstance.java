/*
 * Extends ParticleStorm's MolangParticleInstance so that it implements ParticleStormParticle.
 * Accessors hand out the shadowed billboard size and the current and previous rotations. A unique
 * per-instance generation value is stored for the GPU path and starts at 0 on each new particle.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.mixin.compat.particlestorm;

import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm.ParticleStormParticle;

import net.minecraft.class_4003;
import net.minecraft.class_638;

import org.mesdag.particlestorm.particle.MolangParticleInstance;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

@Mixin(value = MolangParticleInstance.class, remap = false)
public abstract class MixinMolangParticleInstance extends class_4003 implements ParticleStormParticle {
    /**
     * Shadow fields must match the target class's field names and types, since remap = false
     * leaves them unmapped.
     */
    @Shadow
    protected float[] billboardSize;

    @Shadow
    protected float xRot;

    @Shadow
    protected float yRot;

    @Shadow
    protected float xRotO;

    @Shadow
    protected float yRotO;

    @Unique
    private long asyncparticles$gpuGeneration;

    /**
     * Only present so this class compiles as a subclass of class_4003.
     */
    protected MixinMolangParticleInstance(class_638 level, double x, double y, double z) {
        super(level, x, y, z);
    }

    @Override
    public long asyncparticles$getGpuGeneration() {
        return this.asyncparticles$gpuGeneration;
    }

    @Override
    public void asyncparticles$setGpuGeneration(long gpuGeneration) {
        this.asyncparticles$gpuGeneration = gpuGeneration;
    }

    @Override
    public float[] asyncparticles$getBillboardSize() {
        // Returns the particle's own array, so writes by a caller change the particle.
        return this.billboardSize;
    }

    @Override
    public float asyncparticles$getXRot() {
        return this.xRot;
    }

    @Override
    public float asyncparticles$getYRot() {
        return this.yRot;
    }

    @Override
    public float asyncparticles$getXRotO() {
        return this.xRotO;
    }

    @Override
    public float asyncparticles$getYRotO() {
        return this.yRotO;
    }

    @Override
    public int asyncparticles$getParticleStormLight(float partialTickTime) {
        try {
            return this.method_3068(partialTickTime);
        } catch (Exception ignore) {
            // Any Exception from method_3068 becomes 0, so callers cannot tell a failure from a
            // real 0 result.
            return 0;
        }
    }
}
