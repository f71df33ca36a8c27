/*
 * A layer batch for one region, holding its region centre and its Vulkan workgroup range.
 * buildVkLayout fills in groupOffset and groupCount, and dispatchVkBatches reads them.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals;

import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleBatchKey;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.LayerBatch;

import net.minecraft.class_243;

public class ImmPtlLayerBatch extends LayerBatch {
    public final class_243 origin;
    public int groupOffset;
    public int groupCount;

    public ImmPtlLayerBatch(IParticleBatchKey key, class_243 origin) {
        super(key);
        this.origin = origin;
    }
}
