// Stand-in for Minecraft's Particle: fields, tick, move with level collision, light lookup.
// stoppedByCollision and the collision speed limit are protected here, as the mod's access widening leaves them.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import qouteall.imm_ptl.core.mixin.client.particle.IEParticle;

public abstract class Particle implements IEParticle {
    private static final AABB INITIAL_AABB = new AABB(0, 0, 0, 0, 0, 0);
    protected static final double MAXIMUM_COLLISION_VELOCITY_SQUARED = 100.0 * 100.0;
    public final ClientLevel level;
    public double xo;
    public double yo;
    public double zo;
    public double x;
    public double y;
    public double z;
    protected double xd;
    protected double yd;
    protected double zd;
    private AABB bb = INITIAL_AABB;
    protected boolean onGround;
    protected boolean hasPhysics = true;
    protected boolean stoppedByCollision;
    protected boolean removed;
    protected float bbWidth = 0.6F;
    protected float bbHeight = 1.8F;
    protected final Random random = new Random();
    protected int age;
    protected int lifetime;
    protected float gravity;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected float roll;
    protected float oRoll;
    protected float friction = 0.98F;
    protected boolean speedUpWhenYMotionIsBlocked;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setSize(0.2F, 0.2F);
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    public Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.xd = xd + (Math.random() * 2.0 - 1.0) * 0.4F;
        this.yd = yd + (Math.random() * 2.0 - 1.0) * 0.4F;
        this.zd = zd + (Math.random() * 2.0 - 1.0) * 0.4F;
        double speed = (Math.random() + Math.random() + 1.0) * 0.15F;
        double length = Math.sqrt(xd * xd + yd * yd + zd * zd);
        this.xd = xd / length * speed * 0.4F;
        this.yd = yd / length * speed * 0.4F + 0.1F;
        this.zd = zd / length * speed * 0.4F;
    }

    public void tick() {
        this.xo = x;
        this.yo = y;
        this.zo = z;
        if (this.age++ >= this.lifetime) {
            remove();
        } else {
            this.yd -= 0.04 * gravity;
            move(xd, yd, zd);
            if (speedUpWhenYMotionIsBlocked && y == yo) {
                this.xd *= 1.1;
                this.zd *= 1.1;
            }
            this.xd *= friction;
            this.yd *= friction;
            this.zd *= friction;
            if (onGround) {
                this.xd *= 0.7F;
                this.zd *= 0.7F;
            }
        }
    }

    public abstract void render(VertexConsumer buffer, Camera camera, float partialTick);

    public abstract ParticleRenderType getRenderType();

    public void remove() {
        this.removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }

    public void setLifetime(int lifetime) {
        this.lifetime = lifetime;
    }

    public int getLifetime() {
        return lifetime;
    }

    public void setColor(float r, float g, float b) {
        this.rCol = r;
        this.gCol = g;
        this.bCol = b;
    }

    protected void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    protected void setSize(float width, float height) {
        if (width != bbWidth || height != bbHeight) {
            this.bbWidth = width;
            this.bbHeight = height;
            AABB bb = getBoundingBox();
            double x = (bb.minX + bb.maxX - width) / 2.0;
            double z = (bb.minZ + bb.maxZ - width) / 2.0;
            setBoundingBox(new AABB(x, bb.minY, z, x + width, bb.minY + height, z + width));
        }
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float half = bbWidth / 2.0F;
        setBoundingBox(new AABB(x - half, y, z - half, x + half, y + bbHeight, z + half));
    }

    public void move(double dx, double dy, double dz) {
        if (stoppedByCollision) return;
        double origDx = dx;
        double origDy = dy;
        double origDz = dz;
        if (hasPhysics && (dx != 0.0 || dy != 0.0 || dz != 0.0) && dx * dx + dy * dy + dz * dz < MAXIMUM_COLLISION_VELOCITY_SQUARED) {
            Vec3 motion = Entity.collideBoundingBox(null, new Vec3(dx, dy, dz), getBoundingBox(), level, List.of());
            dx = motion.x;
            dy = motion.y;
            dz = motion.z;
        }
        if (dx != 0.0 || dy != 0.0 || dz != 0.0) {
            setBoundingBox(getBoundingBox().move(dx, dy, dz));
            setLocationFromBoundingbox();
        }
        if (Math.abs(origDy) >= (double) 1.0E-5F && Math.abs(dy) < (double) 1.0E-5F) {
            this.stoppedByCollision = true;
        }
        this.onGround = origDy != dy && origDy < 0.0;
        if (origDx != dx) this.xd = 0.0;
        if (origDz != dz) this.zd = 0.0;
    }

    protected void setLocationFromBoundingbox() {
        AABB bb = getBoundingBox();
        this.x = (bb.minX + bb.maxX) / 2.0;
        this.y = bb.minY;
        this.z = (bb.minZ + bb.maxZ) / 2.0;
    }

    protected int getLightColor(float partialTick) {
        BlockPos pos = BlockPos.containing(x, y, z);
        return level.hasChunkAt(pos) ? LevelRenderer.getLightColor(level, pos) : 0;
    }

    public AABB getBoundingBox() {
        return bb;
    }

    public void setBoundingBox(AABB bb) {
        this.bb = bb;
    }

    // Immersive Portals' IEParticle (its mixin adds this to Particle).
    @Override
    public ClientLevel portal_getWorld() {
        return level;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ", Pos (" + x + "," + y + "," + z + "), RGBA ("
                + rCol + "," + gCol + "," + bCol + "," + alpha + "), Age " + age;
    }
}
