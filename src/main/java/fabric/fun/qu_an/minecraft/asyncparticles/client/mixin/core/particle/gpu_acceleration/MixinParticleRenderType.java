package fabric.fun.qu_an.minecraft.asyncparticles.client.mixin.core.particle.gpu_acceleration;

import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleBatchKey;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleRenderKey;

import net.minecraft.class_3999;

import org.spongepowered.asm.mixin.Mixin;

/** Every render type is its own batch and render key (the pipelines cast it so). */
@Mixin(class_3999.class)
public interface MixinParticleRenderType extends IParticleBatchKey, IParticleRenderKey {
}
