/*
 * Lets a batch key return itself as its layer by casting.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration;

import net.minecraft.class_3999;

public interface IParticleBatchKey {
    default class_3999 layer() {
        return (class_3999) this;
    }
}
