/*
 * Adapts Particle Storm 1.5.0, where the particle map and pending queue are protected fields of
 * MolangParticleManager. @Pseudo names the target by string, so the mixin compiles and loads
 * without that class being present. It exposes the same accessors as the 1.4.x mixin. It also
 * intercepts orderForRender per render type: a non-null iterator from ParticleStormCompat.render
 * becomes the return value and cancels the original ordering. Otherwise the method proceeds
 * normally. Managers other than MolangParticleEngine.INSTANCE are always left on the normal path.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.mixin.compat.neoforge.particlestorm.v1_5_0;

import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import java.util.Iterator;
import java.util.Map;
import java.util.Queue;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm.ParticleStormCompat;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm.ParticleStormEngineAddon;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.config.ConfigHelper;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.ParticleRenderType;

import org.mesdag.particlestorm.api.IMolangParticleInstance;
import org.mesdag.particlestorm.particle.MolangParticleEngine;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "org.mesdag.particlestorm.particle.MolangParticleManager", remap = false)
public abstract class MixinMolangParticleManager implements ParticleStormEngineAddon {
    @Shadow
    @Final
    protected Reference2ObjectOpenHashMap<ParticleRenderType, Queue<IMolangParticleInstance>> groupedParticles;

    @Shadow
    @Final
    protected Queue<IMolangParticleInstance> particlesToAdd;

    @Override
    public Map<ParticleRenderType, Queue<IMolangParticleInstance>> asyncparticles$getGroupedParticles() {
        return groupedParticles;
    }

    @Override
    public Queue<IMolangParticleInstance> asyncparticles$getParticlesToAdd() {
        return particlesToAdd;
    }

    /**
     * Injected at HEAD with cancellable set, so setReturnValue skips the whole original body.
     */
    @Inject(method = "orderForRender", at = @At("HEAD"), cancellable = true)
    private void renderLayer(
            ParticleRenderType type,
            Queue<IMolangParticleInstance> queue,
            Camera camera,
            float partialTick,
            CallbackInfoReturnable<Iterator<IMolangParticleInstance>> cir
    ) {
        if (!ConfigHelper.isParticleStormGpuRendering()) return;
        // Only the main engine instance is rendered on the GPU
        if (this == (Object) MolangParticleEngine.INSTANCE) {
            Iterator<IMolangParticleInstance> cpuParticles = ParticleStormCompat.render(type, camera, partialTick);
            // When render returns null, no return value is set and orderForRender runs its own
            // ordering.
            if (cpuParticles != null) {
                cir.setReturnValue(cpuParticles);
            }
        }
    }
}
