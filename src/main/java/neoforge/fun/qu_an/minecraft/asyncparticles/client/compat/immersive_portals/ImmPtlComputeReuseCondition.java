/*
 * Snapshot of the view a compute pass ran for: the level, camera position, left and up vectors and
 * partial tick. matches allows reuse only when all five are unchanged.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IComputeReuseCondition;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public record ImmPtlComputeReuseCondition(ClientLevel level, Vec3 position,
                                          Vector3f leftVector, Vector3f upVector, float partialTicks)
    implements IComputeReuseCondition {

    @Override
    public boolean matches(Camera camera, float partialTicks) {
        Minecraft minecraft = Minecraft.getInstance();
        // The level is compared by reference, the vectors by equals and the partial tick by exact
        // float equality. Even a tiny camera movement therefore prevents reuse.
        return this.level == minecraft.level && this.position.equals(camera.getPosition()) &&
            camera.getLeftVector().equals(this.leftVector) && camera.getUpVector().equals(this.upVector) &&
            this.partialTicks == partialTicks;
    }

    public static IComputeReuseCondition of(ClientLevel level, Camera camera, float partialTicks) {
        Vector3f leftVector = camera.getLeftVector();
        Vector3f upVector = camera.getUpVector();
        // The vectors are copied so later changes to the camera's returned objects can't alter the
        // snapshot. Vec3 is immutable, so the position is kept as is.
        return new ImmPtlComputeReuseCondition(level, camera.getPosition(),
            new Vector3f(leftVector), new Vector3f(upVector), partialTicks);
    }
}
