/*
 * Pairs the particle layout built by buildVkLayout with the workgroup count to dispatch.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.vulkan;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.ParticleLayout;

public record VkLayoutResult(ParticleLayout particleLayout, int workgroupCount) {}
