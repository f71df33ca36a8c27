/*
 * Pairs the particle layout built for Vulkan batches with the workgroup count.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.vulkan;

import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.ParticleLayout;

public record VkLayoutResult(ParticleLayout particleLayout, int workgroupCount) {}
