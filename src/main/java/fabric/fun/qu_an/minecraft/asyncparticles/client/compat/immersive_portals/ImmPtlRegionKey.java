/*
 * Batch identity: layer, level and region indices. x, y and z are region numbers, not block
 * coordinates.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals;

import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleBatchKey;

import net.minecraft.class_3999;
import net.minecraft.class_638;

public record ImmPtlRegionKey(class_3999 layer, class_638 level, long x, long y, long z)
        implements IParticleBatchKey {
}
