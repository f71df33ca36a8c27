/*
 * Layer batch that keeps its cell center as origin, plus the compute group range that
 * buildVkLayout assigns for Vulkan dispatch.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleBatchKey;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.LayerBatch;

import net.minecraft.world.phys.Vec3;

public class ImmPtlLayerBatch extends LayerBatch {
    public final Vec3 origin;
    /**
     * groupOffset and groupCount are set only by buildVkLayout, so they stay 0 on the GL path.
     */
    public int groupOffset;
    public int groupCount;

    public ImmPtlLayerBatch(IParticleBatchKey key, Vec3 origin) {
        super(key);
        this.origin = origin;
    }
}
