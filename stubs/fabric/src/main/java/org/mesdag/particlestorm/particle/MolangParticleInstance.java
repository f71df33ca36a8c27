// Stand-in for ParticleStorm's MolangParticleInstance: an emitter's texture-sheet particle with billboard
// size, pitch/yaw and a facing mode, ticking plainly; added through the vanilla engine (class_702.method_3058).
package org.mesdag.particlestorm.particle;

import net.minecraft.class_3999;
import net.minecraft.class_4003;
import net.minecraft.class_638;

import org.joml.Vector3f;
import org.mesdag.particlestorm.api.IMolangParticleInstance;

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
