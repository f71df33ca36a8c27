/*
 * Identifies a layout slice by render layer and level, matching the keys created by renderKey and
 * buildLayout.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals;

import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleRenderKey;

import net.minecraft.class_3999;
import net.minecraft.class_638;

public record ImmPtlRenderKey(class_3999 layer, class_638 level) implements IParticleRenderKey {
}
