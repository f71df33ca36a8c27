/*
 * Gives snow particles the same ship-aware displacement as rain, minus any hit effects:
 * VSClientUtils.entityMovColShipOnly clamps against ships, and a null result falls back to
 * Entity.m_198894_. Stopping or a cut downward fall also sets asyncparticles$invisible.
 */
package forge.fun.qu_an.minecraft.asyncparticles.client.mixin.forge.particlerain_vs;

import com.leclowndu93150.particlerain.particle.SnowParticle;

import forge.fun.qu_an.minecraft.asyncparticles.client.VSClientUtils;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(SnowParticle.class)
public abstract class MixinSnowParticle extends MixinWeatherParticle {
    protected MixinSnowParticle(ClientLevel clientLevel, double x, double y, double z) {
        super(clientLevel, x, y, z);
    }

    @Override
    public void m_6257_(double pDx, double pDy, double pDz) {
        if (this.f_107205_) return;

        double oldDx = pDx, oldDy = pDy, oldDz = pDz;

        if (
                this.f_107219_ &&
                (pDx != 0.0 || pDy != 0.0 || pDz != 0.0) &&
                pDx * pDx + pDy * pDy + pDz * pDz < this.f_197408_
        ) {
            Vec3 motion = new Vec3(pDx, pDy, pDz);

            Vec3 shipMovement = VSClientUtils.entityMovColShipOnly(
                    null,
                    motion,
                    this.asyncparticles$weathersAABB,
                    this.f_107208_
            );

            if (shipMovement == null) {
                // The world fallback collides with m_107277_().m_82400_(1.0) rather than
                // asyncparticles$weathersAABB, unlike the ship check above it.
                motion = Entity.m_198894_(
                        null,
                        motion,
                        this.m_107277_().m_82400_(1.0),
                        this.f_107208_,
                        List.of()
                );
            } else {
                // A ship answer replaces the motion directly; no ray-cast or particle spawn
                // follows.
                motion = shipMovement;
            }

            pDx = motion.f_82479_;
            pDy = motion.f_82480_;
            pDz = motion.f_82481_;
        }

        if (pDx != 0.0 || pDy != 0.0 || pDz != 0.0) {
            this.asyncparticles$weathersAABB = this.asyncparticles$weathersAABB.m_82386_(pDx, pDy, pDz);
            this.m_107259_(this.m_107277_().m_82386_(pDx, pDy, pDz));
            this.m_107275_();
        }

        // Besides freezing movement via f_107205_, a stop here marks the flake invisible; oldDy =
        // -0.1 reduced to 0 takes this path.
        if (Math.abs(oldDy) >= 1.0E-5F && Math.abs(pDy) < 1.0E-5F) {
            this.f_107205_ = true;
            this.asyncparticles$invisible = true;
        }

        // A reduced downward fall also hides the flake, even when the remaining delta, such as
        // -0.03, is large enough to keep moving.
        if (oldDy != pDy && oldDy < 0.0D) {
            this.f_107218_ = true;
            this.asyncparticles$invisible = true;
        }
        if (oldDx != pDx) {
            this.f_107215_ = 0.0D;
        }
        if (oldDz != pDz) {
            this.f_107217_ = 0.0D;
        }
    }
}
