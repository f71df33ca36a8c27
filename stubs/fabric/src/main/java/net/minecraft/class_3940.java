// Stand-in for Minecraft's SingleQuadParticle (class_3940): quad size and the camera-facing quad it emits.
package net.minecraft;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public abstract class class_3940 extends class_703 {
    protected float field_17867; // quadSize

    protected class_3940(class_638 level, double x, double y, double z) {
        super(level, x, y, z);
        this.field_17867 = 0.1F * (field_3840.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    protected class_3940(class_638 level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
        this.field_17867 = 0.1F * (field_3840.nextFloat() * 0.5F + 0.5F) * 2.0F;
    }

    @Override
    public void method_3074(class_4588 buffer, class_4184 camera, float partialTick) {
        class_243 cam = camera.method_19326();
        float px = (float) (class_3532.method_16436(partialTick, field_3858, field_3874) - cam.field_1352);
        float py = (float) (class_3532.method_16436(partialTick, field_3838, field_3854) - cam.field_1351);
        float pz = (float) (class_3532.method_16436(partialTick, field_3856, field_3871) - cam.field_1350);
        Quaternionf rotation = new Quaternionf(camera.method_23767());
        if (field_3839 != 0.0F) {
            rotation.rotateZ(class_3532.method_16439(partialTick, field_3857, field_3839));
        }
        Vector3f[] corners = {new Vector3f(-1, -1, 0), new Vector3f(-1, 1, 0), new Vector3f(1, 1, 0), new Vector3f(1, -1, 0)};
        float size = method_18132(partialTick);
        for (Vector3f corner : corners) {
            corner.rotate(rotation).mul(size).add(px, py, pz);
        }
        float u0 = method_18133();
        float u1 = method_18134();
        float v0 = method_18135();
        float v1 = method_18136();
        int light = method_3068(partialTick);
        float[][] uv = {{u1, v1}, {u1, v0}, {u0, v0}, {u0, v1}};
        for (int i = 0; i < 4; i++) {
            buffer.method_22912(corners[i].x, corners[i].y, corners[i].z).method_22913(uv[i][0], uv[i][1])
                    .method_22915(field_3861, field_3842, field_3859, field_3841).method_22916(light).method_1344();
        }
    }

    public float method_18132(float partialTick) {
        return field_17867;
    }

    protected abstract float method_18133();

    protected abstract float method_18134();

    protected abstract float method_18135();

    protected abstract float method_18136();
}
