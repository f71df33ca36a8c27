package fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration;

import net.minecraft.class_4184;

/**
 * Won't reorganize the buffer when returning {@code true},
 * the buffer obtained in the previous time
 * will be used directly.
 * <br>
 * If available result has been generated, it can reuse instead of recalculate.
 */
public interface IComputeReuseCondition {
    boolean matches(class_4184 camera, float pTicks);

    /**
     * Always reports a match, so any previously computed result is reused every time.
     */
    IComputeReuseCondition DUMMY = (c, p) -> true;
}
