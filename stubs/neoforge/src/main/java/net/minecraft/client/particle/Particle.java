// Stand-in for Minecraft's Particle: fields, tick, move (the stand-in level has no blocks to collide with),
// light lookup.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

import qouteall.imm_ptl.core.mixin.client.particle.IEParticle;

public abstract class Particle implements IEParticle {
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
    private AABB bb;
    protected boolean hasPhysics = true;
    protected boolean removed;
    protected float bbWidth = 0.2F;
    protected float bbHeight = 0.2F;
    protected final Random random = new Random();
    protected int age;
    protected int lifetime;
    protected float rCol = 1.0F;
    protected float gCol = 1.0F;
    protected float bCol = 1.0F;
    protected float alpha = 1.0F;
    protected float roll;
    protected float oRoll;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
        this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
    }

    public void tick() {
        this.xo = x;
        this.yo = y;
        this.zo = z;
        // Applies no gravity and damps by a fixed 0.98, unlike Minecraft, which takes 0.04 times
        // gravity from yd and damps by the friction field.
        if (this.age++ >= this.lifetime) {
            remove();
        } else {
            move(xd, yd, zd);
            this.xd *= 0.98F;
            this.yd *= 0.98F;
            this.zd *= 0.98F;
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

    public void setColor(float r, float g, float b) {
        this.rCol = r;
        this.gCol = g;
        this.bCol = b;
    }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float half = bbWidth / 2.0F;
        setBoundingBox(new AABB(x - half, y, z - half, x + half, y + bbHeight, z + half));
    }

    /**
     * Shifts the box with no collision, even when hasPhysics is set, unlike Minecraft, which clips
     * the move against the level's blocks.
     */
    public void move(double dx, double dy, double dz) {
        if (dx != 0.0 || dy != 0.0 || dz != 0.0) {
            setBoundingBox(getBoundingBox().move(dx, dy, dz));
            setLocationFromBoundingbox();
        }
    }

    protected void setLocationFromBoundingbox() {
        AABB bb = getBoundingBox();
        this.x = (bb.minX + bb.maxX) / 2.0;
        this.y = bb.minY;
        this.z = (bb.minZ + bb.maxZ) / 2.0;
    }

    protected int getLightColor(float partialTick) {
        return LevelRenderer.getLightColor(level, BlockPos.containing(x, y, z));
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
}
