/*
 * Batch key for one render type in one world and one 256-block cell. Record equality over all five
 * parts decides which particles share a batch.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleBatchKey;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;

public record ImmPtlRegionKey(ParticleRenderType layer, ClientLevel level, long x, long y, long z)
    implements IParticleBatchKey {
}
