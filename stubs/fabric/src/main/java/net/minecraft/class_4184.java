// Stand-in for Minecraft's Camera (class_4184): position and rotation, set with the stand-in setters
// setPosition and setRotation(yaw, pitch), or by setup from an entity, which derive the left/up vectors as Minecraft does.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class class_4184 {
    private class_243 field_18712 = class_243.field_1353; // position
    private final Vector3f field_18715 = new Vector3f(0.0F, 1.0F, 0.0F); // up
    private final Vector3f field_18716 = new Vector3f(1.0F, 0.0F, 0.0F); // left
    private final Quaternionf field_21518 = new Quaternionf(); // rotation

    public void setRotation(float yRot, float xRot) {
        field_21518.rotationYXZ(-yRot * ((float) Math.PI / 180F), xRot * ((float) Math.PI / 180F), 0.0F);
        field_18715.set(0.0F, 1.0F, 0.0F).rotate(field_21518);
        field_18716.set(1.0F, 0.0F, 0.0F).rotate(field_21518);
    }

    // setup: with an entity, the camera goes to its eyes and looks where it looks; without one it stays put.
    public void method_19321(class_1922 area, class_1297 entity, boolean detached, boolean mirrored, float partialTick) {
        // Detached, mirrored and partial tick are ignored: no third-person offset and no lerp
        // between ticks, unlike Minecraft.
        if (entity == null) return;
        setPosition(entity.eyePosition);
        setRotation(entity.yRot, entity.xRot);
    }

    public void setPosition(class_243 position) {
        this.field_18712 = position;
    }

    public class_243 method_19326() {
        return field_18712;
    }

    public Quaternionf method_23767() {
        return field_21518;
    }

    public Vector3f method_19336() {
        return field_18715;
    }

    public Vector3f method_35689() {
        return field_18716;
    }
}
