// Stand-in for Minecraft's Camera: position and rotation, placed with the stand-in setters
// setPosition(Vec3) and setRotation(yaw, pitch), or by setup from an entity, which derive the rotation and the left/up vectors as Minecraft does.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = Vec3.ZERO;
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);
    private final Quaternionf rotation = new Quaternionf();

    public void setRotation(float yRot, float xRot) {
        rotation.rotationYXZ(-yRot * ((float) Math.PI / 180F), xRot * ((float) Math.PI / 180F), 0.0F);
        up.set(0.0F, 1.0F, 0.0F).rotate(rotation);
        left.set(1.0F, 0.0F, 0.0F).rotate(rotation);
    }

    // setup: with an entity, the camera goes to its eyes and looks where it looks; without one it stays put.
    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirrored, float partialTick) {
        // detached, mirrored and partialTick are ignored, so there is no interpolation between
        // ticks and no third-person offset, unlike Minecraft.
        if (entity == null) return;
        setPosition(entity.eyePosition);
        setRotation(entity.yRot, entity.xRot);
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    public Vec3 getPosition() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public Vector3f getUpVector() {
        return up;
    }

    public Vector3f getLeftVector() {
        return left;
    }
}
