// Stand-in for ParticleStorm's MolangParticleInstance: an emitter's texture-sheet particle with billboard
// size, pitch/yaw and a facing mode, ticking plainly and drawing its own quad; added through
// the vanilla engine (class_702.method_3058).
package org.mesdag.particlestorm.particle;

import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_3999;
import net.minecraft.class_4003;
import net.minecraft.class_4184;
import net.minecraft.class_4588;
import net.minecraft.class_638;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.mesdag.particlestorm.api.IMolangParticleInstance;
import org.mesdag.particlestorm.data.MathHelper;

public class MolangParticleInstance extends class_4003 implements IMolangParticleInstance {
    protected float[] billboardSize;
    protected float xRot;
    protected float yRot;
    protected float xRotO;
    protected float yRotO;
    private final ParticleEmitter emitter;
    private final class_3999 renderType;
    private FacingCameraMode facingCameraMode = FacingCameraMode.ROTATE_XYZ;
    private final Vector3f facingDirection = new Vector3f(1, 0, 0);

    public MolangParticleInstance(class_638 level, double x, double y, double z, ParticleEmitter emitter, class_3999 renderType) {
        super(level, x, y, z);
        this.emitter = emitter;
        this.renderType = renderType;
        this.billboardSize = new float[] {field_17867, field_17867};
    }

    @Override
    public void method_3070() {
        xRotO = xRot;
        yRotO = yRot;
        super.method_3070();
    }

    // Its own quad: the billboard's half size turned by roll, pitch and yaw, laid on the axes of the
    // facing mode (the camera's, the camera's around world up, towards the camera, or a set direction).
    @Override
    public void method_3074(class_4588 buffer, class_4184 camera, float partialTick) {
        class_243 cam = camera.method_19326();
        Vector3f center = new Vector3f((float) (class_3532.method_16436(partialTick, field_3858, field_3874) - cam.field_1352),
                (float) (class_3532.method_16436(partialTick, field_3838, field_3854) - cam.field_1351),
                (float) (class_3532.method_16436(partialTick, field_3856, field_3871) - cam.field_1350));
        Quaternionf facing = new Quaternionf();
        Vector3f x = new Vector3f(1, 0, 0);
        Vector3f y = new Vector3f(0, 1, 0);
        switch (facingCameraMode) {
            case ROTATE_XYZ -> facing.set(camera.method_23767());
            case ROTATE_Y -> x.set(camera.method_35689().x, 0, camera.method_35689().z).normalize();
            case LOOKAT_XYZ -> {
                Vector3f z = new Vector3f(center).normalize();
                y.cross(z, x).normalize();
                z.cross(x, y);
            }
            case LOOKAT_Y -> y.cross(center.x, 0, center.z, x).normalize();
            case LOOKAT_DIRECTION -> MathHelper.setFromUnitVectors(new Vector3f(1, 0, 0), facingDirection, facing);
            default -> facingCameraMode.setRotation(this, facing, camera, partialTick);
        }
        x.rotate(facing);
        y.rotate(facing);
        Vector3f z = x.cross(y, new Vector3f());
        float roll = class_3532.method_16439(partialTick, field_3857, field_3839);
        float pitch = class_3532.method_16439(partialTick, xRotO, xRot);
        float yaw = class_3532.method_16439(partialTick, yRotO, yRot);
        float u0 = method_18133();
        float u1 = method_18134();
        float v0 = method_18135();
        float v1 = method_18136();
        float[][] corners = {{-1, -1, u1, v1}, {-1, 1, u1, v0}, {1, 1, u0, v0}, {1, -1, u0, v1}};
        int light = method_3068(partialTick);
        for (float[] c : corners) {
            Vector3f l = new Vector3f(c[0] * billboardSize[0], c[1] * billboardSize[1], 0).rotateZ(roll).rotateX(pitch).rotateY(yaw);
            Vector3f p = new Vector3f(center).fma(l.x, x).fma(l.y, y).fma(l.z, z);
            buffer.method_22912(p.x, p.y, p.z).method_22913(c[2], c[3])
                    .method_22915(field_3861, field_3842, field_3859, field_3841).method_22916(light).method_1344();
        }
    }

    @Override
    public class_3999 method_18122() {
        return renderType;
    }

    @Override
    public ParticleEmitter getEmitter() {
        return emitter;
    }

    @Override
    public Object getAttached() {
        return null;
    }

    @Override
    public class_638 getLevel() {
        return field_3851;
    }

    public FacingCameraMode getFacingCameraMode() {
        return facingCameraMode;
    }

    @Override
    public Vector3f getFacingDirection() {
        return facingDirection;
    }

    public void setFacing(FacingCameraMode mode, Vector3f direction) {
        this.facingCameraMode = mode;
        this.facingDirection.set(direction).normalize();
    }

    public void setBillboardSize(float width, float height) {
        this.billboardSize = new float[] {width, height};
    }

    // Pitch and yaw in radians.
    public void setRotation(float xRot, float yRot) {
        this.xRot = xRot;
        this.yRot = yRot;
    }

    public void setMotion(double xd, double yd, double zd) {
        this.field_3852 = xd;
        this.field_3869 = yd;
        this.field_3850 = zd;
    }
}
