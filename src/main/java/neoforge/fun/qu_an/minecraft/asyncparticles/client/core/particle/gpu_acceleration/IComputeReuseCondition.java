/*
 * Decides whether earlier compute results still hold for a camera and partial tick; DUMMY always
 * says yes.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration;

import net.minecraft.client.Camera;

public interface IComputeReuseCondition {
    IComputeReuseCondition DUMMY = (c, t) -> true;

    boolean matches(Camera camera, float partialTicks);
}
