/*
 * Records the view state used for one particle compute pass: the client level, camera position,
 * left and up vectors, and partial ticks. matches tells whether a later frame has the same state,
 * so the earlier result can be reused. The level is compared by identity, the vectors with equals,
 * and partialTicks with exact float equality.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals;

import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IComputeReuseCondition;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_638;

import org.joml.Vector3f;

public record ImmPtlComputeReuseCondition(class_638 level, class_243 position, Vector3f leftVector, Vector3f upVector,
    float partialTicks) implements IComputeReuseCondition {
    @Override
    public boolean matches(class_4184 camera, float partialTicks) {
        return this.level == class_310.method_1551().field_1687 && this.position.equals(camera.method_19326()) &&
            camera.method_35689().equals(this.leftVector) && camera.method_19336().equals(this.upVector) &&
            this.partialTicks == partialTicks;
    }

    public static IComputeReuseCondition of(class_638 level, class_4184 camera, float partialTicks) {
        // Both vectors are copied, so the snapshot stays fixed even if the objects returned by the
        // camera change later.
        Vector3f leftVector = camera.method_35689();
        Vector3f upVector = camera.method_19336();
        return new ImmPtlComputeReuseCondition(
            level,
            camera.method_19326(),
            new Vector3f(leftVector),
            new Vector3f(upVector),
            partialTicks);
    }
}
