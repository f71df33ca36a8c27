/*
 * Render key pairing a render type with a world, matching the slices that buildLayout creates per
 * world and render type.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleRenderKey;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;

public record ImmPtlRenderKey(ParticleRenderType layer, ClientLevel level) implements IParticleRenderKey {
}
