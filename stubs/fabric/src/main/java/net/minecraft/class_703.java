// Stand-in for Minecraft's Particle (class_703): fields, tick, move with level collision, light lookup.
package net.minecraft;

import java.util.List;
import java.util.Random;

import qouteall.imm_ptl.core.mixin.client.particle.IEParticle;

public abstract class class_703 implements IEParticle {
    protected static final double field_36193 = 100.0 * 100.0; // MAXIMUM_COLLISION_VELOCITY_SQUARED
    public final class_638 field_3851; // level
    public double field_3858; // xo
    public double field_3838; // yo
    public double field_3856; // zo
    public double field_3874; // x
    public double field_3854; // y
    public double field_3871; // z
    protected double field_3852; // xd
    protected double field_3869; // yd
    protected double field_3850; // zd
    private class_238 field_3860; // bb
    protected boolean field_3845; // onGround
    protected boolean field_3862 = true; // hasPhysics
    protected boolean field_21507; // stoppedByCollision
    protected boolean field_3843; // removed
    protected float field_3849 = 0.2F; // bbWidth
    protected float field_3867 = 0.2F; // bbHeight
    protected final Random field_3840 = new Random(); // random
    protected int field_3866; // age
    protected int field_3847; // lifetime
    protected float field_3844; // gravity
    protected float field_3861 = 1.0F; // rCol
    protected float field_3842 = 1.0F; // gCol
    protected float field_3859 = 1.0F; // bCol
    protected float field_3841 = 1.0F; // alpha
    protected float field_3839; // roll
    protected float field_3857; // oRoll
    protected float field_28786 = 0.98F; // friction

    protected class_703(class_638 level, double x, double y, double z) {
        this.field_3851 = level;
        method_3063(x, y, z);
        this.field_3858 = x;
        this.field_3838 = y;
        this.field_3856 = z;
        this.field_3847 = (int) (4.0F / (field_3840.nextFloat() * 0.9F + 0.1F));
    }

    public class_703(class_638 level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.field_3852 = xd + (Math.random() * 2.0 - 1.0) * 0.4F;
        this.field_3869 = yd + (Math.random() * 2.0 - 1.0) * 0.4F;
        this.field_3850 = zd + (Math.random() * 2.0 - 1.0) * 0.4F;
        double speed = (Math.random() + Math.random() + 1.0) * 0.15F;
        double length = Math.sqrt(field_3852 * field_3852 + field_3869 * field_3869 + field_3850 * field_3850);
        this.field_3852 = field_3852 / length * speed * 0.4F;
        this.field_3869 = field_3869 / length * speed * 0.4F + 0.1F;
        this.field_3850 = field_3850 / length * speed * 0.4F;
    }

    /**
     * Unlike Minecraft's Particle, this tick has no flag for speeding up sideways motion when
     * vertical motion is blocked; apart from that, the order of steps is the same.
     */
    public void method_3070() {
        this.field_3858 = field_3874;
        this.field_3838 = field_3854;
        this.field_3856 = field_3871;
        if (this.field_3866++ >= this.field_3847) {
            method_3085();
        } else {
            this.field_3869 -= 0.04 * field_3844;
            method_3069(field_3852, field_3869, field_3850);
            this.field_3852 *= field_28786;
            this.field_3869 *= field_28786;
            this.field_3850 *= field_28786;
            if (field_3845) {
                this.field_3852 *= 0.7F;
                this.field_3850 *= 0.7F;
            }
        }
    }

    public abstract void method_3074(class_4588 buffer, class_4184 camera, float partialTick);

    public abstract class_3999 method_18122();

    public void method_3085() {
        this.field_3843 = true;
    }

    public boolean method_3086() {
        return !field_3843;
    }

    public void method_3077(int lifetime) {
        this.field_3847 = lifetime;
    }

    public void method_3084(float r, float g, float b) {
        this.field_3861 = r;
        this.field_3842 = g;
        this.field_3859 = b;
    }

    public void method_3063(double x, double y, double z) {
        this.field_3874 = x;
        this.field_3854 = y;
        this.field_3871 = z;
        float half = field_3849 / 2.0F;
        method_3067(new class_238(x - half, y, z - half, x + half, y + field_3867, z + half));
    }

    public void method_3069(double dx, double dy, double dz) {
        if (field_21507) return;
        double origDx = dx;
        double origDy = dy;
        double origDz = dz;
        if (field_3862 && (dx != 0.0 || dy != 0.0 || dz != 0.0) && dx * dx + dy * dy + dz * dz < field_36193) {
            class_243 motion = class_1297.method_20736(null, new class_243(dx, dy, dz), method_3064(), field_3851, List.of());
            dx = motion.field_1352;
            dy = motion.field_1351;
            dz = motion.field_1350;
        }
        if (dx != 0.0 || dy != 0.0 || dz != 0.0) {
            method_3067(method_3064().method_989(dx, dy, dz));
            method_3072();
        }
        if (Math.abs(origDy) >= (double) 1.0E-5F && Math.abs(dy) < (double) 1.0E-5F) {
            this.field_21507 = true;
        }
        this.field_3845 = origDy != dy && origDy < 0.0;
        if (origDx != dx) this.field_3852 = 0.0;
        if (origDz != dz) this.field_3850 = 0.0;
    }

    protected void method_3072() {
        class_238 bb = method_3064();
        this.field_3874 = (bb.field_1323 + bb.field_1320) / 2.0;
        this.field_3854 = bb.field_1322;
        this.field_3871 = (bb.field_1321 + bb.field_1324) / 2.0;
    }

    protected int method_3068(float partialTick) {
        class_2338 pos = class_2338.method_49637(field_3874, field_3854, field_3871);
        return field_3851.method_22340(pos) ? class_761.method_23794(field_3851, pos) : 0;
    }

    public class_238 method_3064() {
        return field_3860;
    }

    public void method_3067(class_238 bb) {
        this.field_3860 = bb;
    }

    // Immersive Portals' IEParticle (its mixin adds this to Particle).
    @Override
    public class_638 portal_getWorld() {
        return field_3851;
    }
}
