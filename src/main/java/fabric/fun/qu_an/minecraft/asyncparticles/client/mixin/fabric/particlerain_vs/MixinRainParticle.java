/*
 * Replaces the movement step of the particle-rain RainParticle so motion is first clipped against
 * ship geometry through VSClientUtils and then against world blocks. The final delta then shifts
 * both the particle and the asyncparticles$weathersAABB value it shares with MixinWeatherParticle.
 * When a ship result exists, asyncparticles$shipCollision casts a ray along that motion and spawns
 * ripple or splash particles where it hits. The fields read and written here are inherited from
 * MixinWeatherParticle.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.mixin.fabric.particlerain_vs;

import fabric.fun.qu_an.minecraft.asyncparticles.client.RippleParticleAddon;
import fabric.fun.qu_an.minecraft.asyncparticles.client.ShipHitResult;
import fabric.fun.qu_an.minecraft.asyncparticles.client.VSClientUtils;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_2382;
import net.minecraft.class_239;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3610;
import net.minecraft.class_3612;
import net.minecraft.class_3959;
import net.minecraft.class_638;
import net.minecraft.class_703;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import pigcart.particlerain.ParticleRainClient;
import pigcart.particlerain.particle.RainParticle;

@Mixin(RainParticle.class)
public abstract class MixinRainParticle extends MixinWeatherParticle {

    protected MixinRainParticle(class_638 clientLevel, double x, double y, double z) {
        super(clientLevel, x, y, z);
    }

    @Override
    public void method_3069(double dx, double dy, double dz) {
        // Once the landing check below has set field_21507, every later call returns without
        // moving.
        if (field_21507) return;
        double origDx = dx;
        double origDy = dy;
        double origDz = dz;
        // Collision runs only when field_3862 is set, the motion is non-zero and its squared
        // length is below field_36193; for example (0, -0.5, 0) gives 0.25. Otherwise the raw
        // delta is applied unchanged.
        if (field_3862 && (dx != 0.0 || dy != 0.0 || dz != 0.0) && dx * dx + dy * dy + dz * dz < field_36193) {
            class_243 motion = new class_243(dx, dy, dz);
            class_243 location = new class_243(field_3874, field_3854, field_3871);
            // A null result means no ship blocks the path; the world collision takes what the ships leave.
            class_243 shipMovement = VSClientUtils.entityMovColShipOnly(null, motion, asyncparticles$weathersAABB, field_3851);
            if (shipMovement != null) {
                // Effects are spawned from the motion as the ships left it, before the world pass
                // can shorten it further.
                asyncparticles$shipCollision(location, shipMovement);
                motion = shipMovement;
            }
            // The ship-adjusted motion is clipped a second time by world collision, with an empty
            // entity list, so blocks can cut it further.
            motion = class_1297.method_20736(null, motion, asyncparticles$weathersAABB, field_3851, List.of());
            dx = motion.field_1352;
            dy = motion.field_1351;
            dz = motion.field_1350;
        }

        if (dx != 0.0 || dy != 0.0 || dz != 0.0) {
            // The shared box moves by the same final delta as the particle, so later ship checks
            // start from the new position.
            asyncparticles$weathersAABB = asyncparticles$weathersAABB.method_989(dx, dy, dz);
            method_3067(method_3064().method_989(dx, dy, dz));
            method_3072();
        }

        // A real vertical move that collision cut to near zero sets field_21507. For example,
        // origDy -0.3 clipped to 0 sets it, while origDy 0 never does.
        if (Math.abs(origDy) >= 1.0E-5F && Math.abs(dy) < 1.0E-5F) {
            field_21507 = true;
        }

        // This is true only when a downward move was shortened, and every call that reaches here
        // recomputes it, so it can also be reset to false.
        field_3845 = origDy != dy && origDy < 0.0;

        // Any clipped horizontal axis zeroes its matching field; for example, dx 0.2 cut to 0.05
        // clears field_3852.
        if (origDx != dx) {
            field_3852 = 0.0;
        }

        if (origDz != dz) {
            field_3850 = 0.0;
        }
    }

    @Unique
    private void asyncparticles$shipCollision(class_243 location, class_243 movement) {
        class_310 mc = class_310.method_1551();
        // The ray runs from the start to one method_995 length of the box past the clipped end,
        // along the motion direction, so it reaches the ship surface the motion stopped against.
        ShipHitResult hit = VSClientUtils.clipShip(field_3851, new class_3959(location, location.method_1019(movement).method_1019(movement.method_1029().method_1021(asyncparticles$weathersAABB.method_995())), class_3959.class_3960.field_17558, class_3959.class_242.field_1347, mc.field_1724), true);
        if (hit != null && hit.method_17783() == class_239.class_240.field_1332) {
            class_243 spawnPos = hit.method_17784();
            class_3610 fluidState = field_3851.method_8316(hit.method_17777());
            // Ripples need the config flag and a fluid matching class_3612.field_15910 at the hit
            // block; otherwise the splash branch below is tried.
            if (ParticleRainClient.config.doRippleParticles && fluidState.method_33659(class_3612.field_15910)) {
                class_703 particle = mc.field_1713.method_3056(ParticleRainClient.RIPPLE, spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, 0.0, 0.0, 0.0);
                if (particle != null) {
                    class_2382 normal = hit.method_17780().method_10163();
                    // The hit face direction is in ship space, so shipToWorld maps it to a
                    // normalized world vector and the ripple's normal follows the ship's rotation.
                    // The cast requires the spawned particle to implement RippleParticleAddon.
                    Vector3f worldNormal = hit.shipToWorld.transformDirection(new Vector3f(normal.method_10263(), normal.method_10264(), normal.method_10260())).normalize();
                    ((RippleParticleAddon)particle).asyncedParticles$setNormal(worldNormal);
                }
                // A splash is added on top of the ripple only when field_3851.method_8546() holds
                // and splashes are enabled.
                if (field_3851.method_8546() && ParticleRainClient.config.doSplashParticles) {
                    mc.field_1713.method_3056(class_2398.field_11242, spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, 0.0, 0.0, 0.0);
                }
            } else if (ParticleRainClient.config.doSplashParticles && fluidState.method_15769()) {
                // This is reached when ripples are off or the fluid does not match, and it also
                // needs method_15769 to hold on the fluid state.
                mc.field_1713.method_3056(class_2398.field_11242, spawnPos.field_1352, spawnPos.field_1351, spawnPos.field_1350, 0.0, 0.0, 0.0);
            }
        }
    }
}
