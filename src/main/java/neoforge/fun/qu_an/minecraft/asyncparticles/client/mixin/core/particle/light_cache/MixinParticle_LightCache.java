/*
 * Gives every Particle one cached light value: refresh computes it from the block that contains
 * the particle's current position, and the getter returns the last computed value. The engine
 * mixin calls refresh right after each particle's tick; until the first refresh the field holds
 * Java's default 0.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.mixin.core.particle.light_cache;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.addon.LightCachedParticleAddon;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/** The particle's light, read by refresh (Sable wraps its getLightColor call). */
@Mixin(Particle.class)
public abstract class MixinParticle_LightCache implements LightCachedParticleAddon {
    @Shadow
    @Final
    public ClientLevel level;
    @Shadow
    public double x;
    @Shadow
    public double y;
    @Shadow
    public double z;
    @Unique
    private int asyncparticles$cachedLight;

    @Override
    public void asyncparticles$refresh() {
        // BlockPos.containing floors each coordinate, so x = -0.5 falls in block -1, not 0.
        asyncparticles$cachedLight = LevelRenderer.getLightColor(level, BlockPos.containing(x, y, z));
    }

    @Override
    public int asyncparticles$getCachedLight() {
        return asyncparticles$cachedLight;
    }
}
