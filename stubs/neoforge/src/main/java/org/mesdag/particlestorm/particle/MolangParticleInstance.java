// Stand-in for ParticleStorm's MolangParticleInstance: an emitter's texture-sheet particle with billboard
// size, pitch/yaw and a facing mode, ticking plainly and drawing its own quad; added through
// MolangParticleEngine.INSTANCE.add.
package org.mesdag.particlestorm.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.mesdag.particlestorm.api.IMolangParticleInstance;
import org.mesdag.particlestorm.data.MathHelper;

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

    // Its own quad: the billboard's half size turned by roll, pitch and yaw, laid on the axes of the
    // facing mode (the camera's, the camera's around world up, towards the camera, or a set direction).
    @Override
    public void render(VertexConsumer buffer, Camera camera, float partialTick) {
        Vec3 cam = camera.getPosition();
        Vector3f center = new Vector3f((float) (xo + partialTick * (this.x - xo) - cam.x), (float) (yo + partialTick * (this.y - yo) - cam.y),
                (float) (zo + partialTick * (this.z - zo) - cam.z));
        Quaternionf facing = new Quaternionf();
        Vector3f x = new Vector3f(1, 0, 0);
        Vector3f y = new Vector3f(0, 1, 0);
        switch (facingCameraMode) {
            case ROTATE_XYZ -> facing.set(camera.rotation());
            case ROTATE_Y -> x.set(camera.getLeftVector().x, 0, camera.getLeftVector().z).normalize();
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
        float roll = oRoll + partialTick * (this.roll - oRoll);
        float pitch = xRotO + partialTick * (xRot - xRotO);
        float yaw = yRotO + partialTick * (yRot - yRotO);
        float u0 = getU0();
        float u1 = getU1();
        float v0 = getV0();
        float v1 = getV1();
        float[][] corners = {{-1, -1, u1, v1}, {-1, 1, u1, v0}, {1, 1, u0, v0}, {1, -1, u0, v1}};
        int light = getLightColor(partialTick);
        for (float[] c : corners) {
            Vector3f l = new Vector3f(c[0] * billboardSize[0], c[1] * billboardSize[1], 0).rotateZ(roll).rotateX(pitch).rotateY(yaw);
            Vector3f p = new Vector3f(center).fma(l.x, x).fma(l.y, y).fma(l.z, z);
            buffer.vertex(p.x, p.y, p.z).uv(c[2], c[3])
                    .color(rCol, gCol, bCol, alpha).uv2(light).endVertex();
        }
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
