package neoforge.fun.qu_an.minecraft.asyncparticles.client.mixin.core.particle.gpu_acceleration;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleBatchKey;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleRenderKey;

import net.minecraft.client.particle.ParticleRenderType;

import org.spongepowered.asm.mixin.Mixin;

/** Every render type is its own batch and render key (the pipelines cast it so). */
@Mixin(ParticleRenderType.class)
public interface MixinParticleRenderType extends IParticleBatchKey, IParticleRenderKey {
}
