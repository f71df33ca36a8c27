/*
 * Replaces SnowParticle movement with the same ship-then-world collision as the rain mixin, but
 * spawns no effect particles. Instead, landing or any shortened downward move sets
 * asyncparticles$invisible from MixinWeatherParticle alongside the usual flags.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.mixin.fabric.particlerain_vs;

import fabric.fun.qu_an.minecraft.asyncparticles.client.VSClientUtils;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_243;
import net.minecraft.class_638;

import org.spongepowered.asm.mixin.Mixin;

import pigcart.particlerain.particle.SnowParticle;

@Mixin(SnowParticle.class)
public abstract class MixinSnowParticle extends MixinWeatherParticle {

    protected MixinSnowParticle(class_638 clientLevel, double x, double y, double z) {
        super(clientLevel, x, y, z);
    }

    @Override
    public void method_3069(double dx, double dy, double dz) {
        if (field_21507) return;
        double origDx = dx;
        double origDy = dy;
        double origDz = dz;
        if (field_3862 && (dx != 0.0 || dy != 0.0 || dz != 0.0) && dx * dx + dy * dy + dz * dz < field_36193) {
            class_243 motion = new class_243(dx, dy, dz);
            // Ship collision uses the shared asyncparticles$weathersAABB, and a non-null result
            // replaces the motion before the world pass.
            class_243 shipMovement = VSClientUtils.entityMovColShipOnly(null, motion, asyncparticles$weathersAABB, field_3851);
            if (shipMovement != null) {
                motion = shipMovement;
            }
            // World collision, after the ships, uses method_3064().method_1014(1.0), not
            // asyncparticles$weathersAABB, which is used only for ships.
            motion = class_1297.method_20736(null, motion, method_3064().method_1014(1.0), field_3851, List.of());
            dx = motion.field_1352;
            dy = motion.field_1351;
            dz = motion.field_1350;
        }

        if (dx != 0.0 || dy != 0.0 || dz != 0.0) {
            asyncparticles$weathersAABB = asyncparticles$weathersAABB.method_989(dx, dy, dz);
            method_3067(method_3064().method_989(dx, dy, dz));
            method_3072();
        }

        // A real vertical move cut to near zero, for example -0.2 to 0, sets field_21507 so later
        // calls return at once, and it also hides the particle.
        if (Math.abs(origDy) >= 1.0E-5F && Math.abs(dy) < 1.0E-5F) {
            field_21507 = true;
            asyncparticles$invisible = true;
        }

        // A clipped downward move, even one not cut to zero, also hides the particle; field_3845
        // itself is recomputed on each call.
        field_3845 = origDy != dy && origDy < 0.0;
        if (field_3845) {
            asyncparticles$invisible = true;
        }

        // Clipped horizontal axes zero their matching field.
        if (origDx != dx) {
            field_3852 = 0.0;
        }

        if (origDz != dz) {
            field_3850 = 0.0;
        }
    }
}
