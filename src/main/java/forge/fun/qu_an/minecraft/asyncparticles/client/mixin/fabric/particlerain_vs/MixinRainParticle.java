/*
 * Replaces the particle-rain RainParticle move step so motion is checked against ship geometry
 * through VSClientUtils and, only when no ship result comes back, against world blocks. The final
 * delta then shifts both the particle, through m_107259_, and the asyncparticles$weathersAABB
 * value it shares with MixinWeatherParticle. When a ship result is used,
 * asyncparticles$shipCollision casts a ray along it and spawns ripple or splash particles where it
 * hits.
 */
package forge.fun.qu_an.minecraft.asyncparticles.client.mixin.fabric.particlerain_vs;

import forge.fun.qu_an.minecraft.asyncparticles.client.RippleParticleAddon;
import forge.fun.qu_an.minecraft.asyncparticles.client.ShipHitResult;
import forge.fun.qu_an.minecraft.asyncparticles.client.VSClientUtils;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import pigcart.particlerain.ParticleRainClient;
import pigcart.particlerain.particle.RainParticle;

@Mixin(RainParticle.class)
public abstract class MixinRainParticle extends MixinWeatherParticle {

    protected MixinRainParticle(ClientLevel clientLevel, double x, double y, double z) {
        super(clientLevel, x, y, z);
    }

    @Override
    public void m_6257_(double dx, double dy, double dz) {
        // After the landing check below sets f_107205_, the method does nothing on later calls.
        if (f_107205_) return;
        double origDx = dx;
        double origDy = dy;
        double origDz = dz;
        // Collision is skipped unless f_107219_ is set, the motion is non-zero and its squared
        // length is under f_197408_; for example (0, -0.5, 0) gives 0.25. Otherwise the raw delta
        // is applied.
        if (f_107219_ && (dx != 0.0 || dy != 0.0 || dz != 0.0) && dx * dx + dy * dy + dz * dz < f_197408_) {
            Vec3 motion = new Vec3(dx, dy, dz);
            Vec3 location = new Vec3(f_107212_, f_107213_, f_107214_);
            Vec3 shipMovement = VSClientUtils.entityMovColShipOnly(null, motion, asyncparticles$weathersAABB, f_107208_);
            // With no ship result, world collision runs on the original motion; a ship result is
            // used as it is, with no world pass after it.
            if (shipMovement == null) {
                motion = Entity.m_198894_(null, motion, asyncparticles$weathersAABB, f_107208_, List.of());
            } else {
                // Effects are spawned from the ship-clipped motion before it replaces the move.
                asyncparticles$shipCollision(location, shipMovement);
                motion = shipMovement;
            }
            dx = motion.f_82479_;
            dy = motion.f_82480_;
            dz = motion.f_82481_;
        }

        if (dx != 0.0 || dy != 0.0 || dz != 0.0) {
            // The shared box moves with the particle by the same delta, which keeps ship checks
            // aligned with the new position.
            asyncparticles$weathersAABB = asyncparticles$weathersAABB.m_82386_(dx, dy, dz);
            m_107259_(m_107277_().m_82386_(dx, dy, dz));
            m_107275_();
        }

        // A real vertical move (|origDy| at least 1e-5) cut below 1e-5 sets f_107205_; for
        // example, origDy -0.3 clipped to 0 qualifies.
        if (Math.abs(origDy) >= (double)1.0E-5F && Math.abs(dy) < (double)1.0E-5F) {
            f_107205_ = true;
        }

        // f_107218_ is only ever set here, and never cleared, when a downward move was shortened.
        if (origDy != dy && origDy < 0.0) {
            f_107218_ = true;
        }

        // Any clipped horizontal axis zeroes its matching field.
        if (origDx != dx) {
            f_107215_ = 0.0;
        }

        if (origDz != dz) {
            f_107217_ = 0.0;
        }
    }

    @Unique
    private void asyncparticles$shipCollision(Vec3 location, Vec3 movement) {
        Minecraft mc = Minecraft.m_91087_();
        // The ray ends one m_82309_ box size beyond the clipped endpoint, along the motion
        // direction, so it reaches the ship surface the motion stopped against.
        ShipHitResult hit = VSClientUtils.clipShip(f_107208_, new ClipContext(location, location.m_82549_(movement).m_82549_(movement.m_82541_().m_82490_(asyncparticles$weathersAABB.m_82309_())), ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, mc.f_91074_), true);
        if (hit != null && hit.m_6662_() == HitResult.Type.BLOCK) {
            Vec3 spawnPos = hit.m_82450_();
            FluidState fluidState = f_107208_.m_6425_(hit.m_82425_());
            // Ripples need the config flag and a fluid matching Fluids.f_76193_ at the hit block;
            // otherwise the splash branch below is tried.
            if (ParticleRainClient.config.doRippleParticles && fluidState.m_164512_(Fluids.f_76193_)) {
                Particle particle = mc.f_91061_.m_107370_(ParticleRainClient.RIPPLE_2, spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, 0.0, 0.0, 0.0);
                if (particle != null) {
                    Vec3i normal = hit.m_82434_().m_122436_();
                    // The hit face direction is in ship space, so shipToWorld maps it to a
                    // normalized world vector and the ripple follows the ship's rotation. The
                    // spawned particle must implement RippleParticleAddon.
                    Vector3f worldNormal = hit.shipToWorld.transformDirection(new Vector3f(normal.m_123341_(), normal.m_123342_(), normal.m_123343_())).normalize();
                    ((RippleParticleAddon)particle).asyncedParticles$setNormal(worldNormal);
                }
                // A splash is added on top of the ripple only if f_107208_.m_46470_() holds and
                // splashes are enabled.
                if (f_107208_.m_46470_() && ParticleRainClient.config.doSplashParticles) {
                    mc.f_91061_.m_107370_(ParticleTypes.f_123761_, spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, 0.0, 0.0, 0.0);
                }
            } else if (ParticleRainClient.config.doSplashParticles && fluidState.m_76178_()) {
                // This is reached when ripples are off or the fluid does not match, and it also
                // requires m_76178_ on the fluid state.
                mc.f_91061_.m_107370_(ParticleTypes.f_123761_, spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_, 0.0, 0.0, 0.0);
            }
        }
    }
}
