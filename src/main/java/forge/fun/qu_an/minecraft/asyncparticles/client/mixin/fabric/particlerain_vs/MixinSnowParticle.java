/*
 * Replaces SnowParticle movement with ship collision through VSClientUtils, falling back to world
 * collision only when ships return no result, and spawns no effects. Landing or a shortened
 * downward move also sets asyncparticles$invisible from MixinWeatherParticle.
 */
package forge.fun.qu_an.minecraft.asyncparticles.client.mixin.fabric.particlerain_vs;

import forge.fun.qu_an.minecraft.asyncparticles.client.VSClientUtils;

import java.util.List;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;

import pigcart.particlerain.particle.SnowParticle;

@Mixin(SnowParticle.class)
public abstract class MixinSnowParticle extends MixinWeatherParticle {

    protected MixinSnowParticle(ClientLevel clientLevel, double x, double y, double z) {
        super(clientLevel, x, y, z);
    }

    @Override
    public void m_6257_(double dx, double dy, double dz) {
        if (f_107205_) return;
        double origDx = dx;
        double origDy = dy;
        double origDz = dz;
        if (f_107219_ && (dx != 0.0 || dy != 0.0 || dz != 0.0) && dx * dx + dy * dy + dz * dz < f_197408_) {
            Vec3 motion = new Vec3(dx, dy, dz);
            Vec3 shipMovement = VSClientUtils.entityMovColShipOnly(null, motion, asyncparticles$weathersAABB, f_107208_);
            // World collision uses m_107277_() grown by 1.0 through m_82400_, not the shared
            // asyncparticles$weathersAABB, and it runs only when there is no ship result.
            if (shipMovement == null) {
                motion = Entity.m_198894_(null, motion, m_107277_().m_82400_(1.0), f_107208_, List.of());
            } else {
                motion = shipMovement;
            }
            dx = motion.f_82479_;
            dy = motion.f_82480_;
            dz = motion.f_82481_;
        }

        if (dx != 0.0 || dy != 0.0 || dz != 0.0) {
            asyncparticles$weathersAABB = asyncparticles$weathersAABB.m_82386_(dx, dy, dz);
            m_107259_(m_107277_().m_82386_(dx, dy, dz));
            m_107275_();
        }

        // Landing, meaning |origDy| of at least 1e-5 cut below 1e-5, stops further moves and hides
        // the particle.
        if (Math.abs(origDy) >= (double)1.0E-5F && Math.abs(dy) < (double)1.0E-5F) {
            f_107205_ = true;
            asyncparticles$invisible = true;
        }

        // Any shortened downward move hides the particle too; f_107218_ is only set here and never
        // cleared.
        if (origDy != dy && origDy < 0.0) {
            f_107218_ = true;
            asyncparticles$invisible = true;
        }

        if (origDx != dx) {
            f_107215_ = 0.0;
        }

        if (origDz != dz) {
            f_107217_ = 0.0;
        }
    }
}
