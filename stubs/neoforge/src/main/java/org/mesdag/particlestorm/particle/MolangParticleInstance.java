// Stand-in for ParticleStorm's MolangParticleInstance: an emitter's texture-sheet particle with billboard
// size, pitch/yaw and a facing mode, ticking plainly; added through MolangParticleEngine.INSTANCE.add.
package org.mesdag.particlestorm.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;

import org.joml.Vector3f;
import org.mesdag.particlestorm.api.IMolangParticleInstance;

public class MolangParticleInstance extends TextureSheetParticle implements IMolangParticleInstance {
    protected float[] billboardSize;
    protected float xRot;
    protected float yRot;
    protected float xRotO;
    protected float yRotO;
    private final ParticleEmitter emitter;
    private final ParticleRenderType renderType;
    private FacingCameraMode facingCameraMode = FacingCameraMode.ROTATE_XYZ;
    private final Vector3f facingDirection = new Vector3f(1, 0, 0);

    public MolangParticleInstance(ClientLevel level, double x, double y, double z, ParticleEmitter emitter, ParticleRenderType renderType) {
        super(level, x, y, z);
        this.emitter = emitter;
        this.renderType = renderType;
        this.billboardSize = new float[] {quadSize, quadSize};
    }

    @Override
    public void tick() {
        xRotO = xRot;
        yRotO = yRot;
        super.tick();
    }

    @Override
    public ParticleRenderType getRenderType() {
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
    public ClientLevel getLevel() {
        return level;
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
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
    }
}
