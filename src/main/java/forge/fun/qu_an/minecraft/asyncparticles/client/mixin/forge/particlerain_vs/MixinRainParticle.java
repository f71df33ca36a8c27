/*
 * Replaces the rain particle's displacement method so drops collide with ship blocks as well as
 * the level, and turns ship hits into ripple and splash particles. Each call first asks
 * VSClientUtils.entityMovColShipOnly for a ship-clamped displacement, and a null answer falls back
 * to Entity.m_198894_ against the world. A ship answer also drives asyncparticles$shipCollision,
 * which ray-casts from the position held before the move and spawns effects at the hit. Afterwards
 * the inherited asyncparticles$weathersAABB and the particle box are shifted by the same delta,
 * keeping them aligned for the next call.
 */
package forge.fun.qu_an.minecraft.asyncparticles.client.mixin.forge.particlerain_vs;

import com.leclowndu93150.particlerain.ParticleRainClient;
import com.leclowndu93150.particlerain.ParticleRegistry;
import com.leclowndu93150.particlerain.particle.RainParticle;

import forge.fun.qu_an.minecraft.asyncparticles.client.RippleParticleAddon;
import forge.fun.qu_an.minecraft.asyncparticles.client.ShipHitResult;
import forge.fun.qu_an.minecraft.asyncparticles.client.VSClientUtils;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.Vec3i;
import net.minecraft.core.particles.ParticleOptions;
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

@Mixin(value = RainParticle.class, remap = false)
public abstract class MixinRainParticle extends MixinWeatherParticle {
    protected MixinRainParticle(ClientLevel clientLevel, double x, double y, double z) {
        super(clientLevel, x, y, z);
    }


    /**
     * Once f_107205_ is set the early return makes the particle stop moving for good, since
     * nothing in this method clears it.
     */
    @Override
    public void m_6257_(double pDx, double pDy, double pDz) {
        if (this.f_107205_) return;

        // The requested deltas are kept so the flag updates at the end can compare them with what
        // collision allowed.
        double oldDx = pDx, oldDy = pDy, oldDz = pDz;

        // Collision runs only when f_107219_ is set, the delta is non-zero and its squared length
        // is below f_197408_; e.g. (0, -0.5, 0) gives 0.25, so it is collided only if f_197408_
        // exceeds 0.25, otherwise it is applied unchanged.
        if (
                this.f_107219_ &&
                        (pDx != 0.0 || pDy != 0.0 || pDz != 0.0) &&
                        pDx * pDx + pDy * pDy + pDz * pDz < this.f_197408_
        ) {
            Vec3 motion = new Vec3(pDx, pDy, pDz);

            // Captured before the boxes move, so the ship ray-cast starts where the drop was at
            // the start of this call.
            Vec3 location = new Vec3(this.f_107212_, this.f_107213_, this.f_107214_);

            Vec3 shipMovement = VSClientUtils.entityMovColShipOnly(
                    null,
                    motion,
                    asyncparticles$weathersAABB,
                    this.f_107208_
            );

            // Ship and world collision are exclusive: when a ship clamps the motion, world blocks
            // are not checked in the same call.
            if (shipMovement == null) {
                motion = Entity.m_198894_(
                        null,
                        motion,
                        asyncparticles$weathersAABB,
                        this.f_107208_,
                        List.of()
                );
            } else {
                asyncparticles$shipCollision(location, shipMovement);
                motion = shipMovement;
            }

            pDx = motion.f_82479_;
            pDy = motion.f_82480_;
            pDz = motion.f_82481_;
        }

        // A zero delta leaves both boxes untouched and skips m_107275_.
        if (pDx != 0.0 || pDy != 0.0 || pDz != 0.0) {
            asyncparticles$weathersAABB = asyncparticles$weathersAABB.m_82386_(pDx, pDy, pDz);
            this.m_107259_(this.m_107277_().m_82386_(pDx, pDy, pDz));
            this.m_107275_();
        }

        // A fall that collision cut to almost nothing ends movement: with oldDy = -0.2 and pDy =
        // 0, f_107205_ becomes true and later calls return at the top.
        if (Math.abs(oldDy) >= 1.0E-5F && Math.abs(pDy) < 1.0E-5F) {
            this.f_107205_ = true;
        }

        // Any change to a downward delta sets f_107218_, even a partial cut such as -0.2 to -0.05
        // that leaves f_107205_ false.
        if (oldDy != pDy && oldDy < 0.0D) {
            this.f_107218_ = true;
        }
        // Only an axis whose delta collision changed has its stored component, f_107215_ or
        // f_107217_, reset; unchanged axes keep theirs.
        if (oldDx != pDx) {
            this.f_107215_ = 0.0D;
        }
        if (oldDz != pDz) {
            this.f_107217_ = 0.0D;
        }
    }

    // Ray-casts against the ship along the movement (extended by the box height) and spawns ripple/splash particles at the hit
    @Unique
    private void asyncparticles$shipCollision(Vec3 location, Vec3 movement) {
        Minecraft mc = Minecraft.m_91087_();
        // For movement (0, -0.4, 0) and an m_82309_() value of 0.2, the ray ends 0.6 below the
        // start, reaching past the end of the move.
        ShipHitResult hit = VSClientUtils.clipShip(
                this.f_107208_,
                new ClipContext(
                        location,
                        location
                                .m_82549_(movement)
                                .m_82549_(movement
                                        .m_82541_()
                                        .m_82490_(asyncparticles$weathersAABB.m_82309_())
                                ),
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.ANY,
                        mc.f_91074_
                ),
                true
        );

        // Misses and non-block results spawn nothing.
        if (hit != null && hit.m_6662_() == HitResult.Type.BLOCK) {
            Vec3 spawnPos = hit.m_82450_();

            // The fluid is read from the level at the hit's block position, and that state decides
            // between ripple and splash.
            FluidState fluidState = this.f_107208_.m_6425_(hit.m_82425_());

            // The ripple branch needs both the config switch and the fluid match; otherwise
            // control falls to the else-if, which has its own test.
            if (
                    ParticleRainClient.config.doRippleParticles
                            && fluidState.m_164512_(Fluids.f_76193_)
            ) {
                Particle particle = mc.f_91061_.m_107370_(
                        (ParticleOptions) ParticleRegistry.RIPPLE.get(),
                        spawnPos.f_82479_,
                        spawnPos.f_82480_,
                        spawnPos.f_82481_,
                        0,
                        0,
                        0
                );

                // Spawning can yield null, in which case no normal is set.
                if (particle != null) {
                    // The hit face's direction is in ship space; shipToWorld rotates it into world
                    // space and normalize restores unit length before the ripple receives it.
                    Vec3i normal = hit.m_82434_().m_122436_();
                    Vector3f worldNormal = hit.shipToWorld
                            .transformDirection(
                                    new Vector3f(
                                            normal.m_123341_(),
                                            normal.m_123342_(),
                                            normal.m_123343_()
                                    )
                            )
                            .normalize();
                    ((RippleParticleAddon) particle).asyncedParticles$setNormal(worldNormal);
                }

                // Alongside the ripple, a splash is added only when the level's m_46470_() and the
                // splash config are both true.
                if (this.f_107208_.m_46470_() && ParticleRainClient.config.doSplashParticles) {
                    mc.f_91061_.m_107370_(
                            ParticleTypes.f_123761_,
                            spawnPos.f_82479_,
                            spawnPos.f_82480_,
                            spawnPos.f_82481_,
                            0,
                            0,
                            0
                    );
                }
            } else if (ParticleRainClient.config.doSplashParticles && fluidState.m_76178_()) {
                // Reached when the ripple test fails; a splash then needs the splash config and
                // fluidState.m_76178_().
                mc.f_91061_.m_107370_(
                        ParticleTypes.f_123761_,
                        spawnPos.f_82479_,
                        spawnPos.f_82480_,
                        spawnPos.f_82481_,
                        0,
                        0,
                        0
                );
            }
        }
    }
}
