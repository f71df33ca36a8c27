// Stand-in for ParticleStorm's FacingCameraMode: Bedrock's facing_camera_mode values and the
// rotation of the fixed-facing ones (camera-facing ones leave it to the renderer).
package org.mesdag.particlestorm.particle;

import net.minecraft.client.Camera;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.mesdag.particlestorm.api.IMolangParticleInstance;
import org.mesdag.particlestorm.data.MathHelper;

public enum FacingCameraMode {
    ROTATE_XYZ, ROTATE_Y, LOOKAT_XYZ, LOOKAT_Y, LOOKAT_DIRECTION,
    DIRECTION_X, DIRECTION_Y, DIRECTION_Z,
    EMITTER_TRANSFORM_XY, EMITTER_TRANSFORM_XZ, EMITTER_TRANSFORM_YZ;

    public void setRotation(IMolangParticleInstance instance, Quaternionf rotation, Camera camera, float partialTick) {
        switch (this) {
            case DIRECTION_X -> MathHelper.setFromUnitVectors(new Vector3f(1, 0, 0), instance.getFacingDirection(), rotation);
            case DIRECTION_Y -> MathHelper.setFromUnitVectors(new Vector3f(0, 1, 0), instance.getFacingDirection(), rotation);
            case DIRECTION_Z -> MathHelper.setFromUnitVectors(new Vector3f(0, 0, 1), instance.getFacingDirection(), rotation);
            case EMITTER_TRANSFORM_XY -> rotation.identity();
            case EMITTER_TRANSFORM_XZ -> rotation.rotationX((float) (-Math.PI / 2));
            case EMITTER_TRANSFORM_YZ -> rotation.rotationY((float) (Math.PI / 2));
            default -> {
            }
        }
    }
}
