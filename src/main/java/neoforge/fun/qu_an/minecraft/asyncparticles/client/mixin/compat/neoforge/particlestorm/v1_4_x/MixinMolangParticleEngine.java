/*
 * Adapts Particle Storm 1.4.x's MolangParticleEngine. Shadowed fields expose the private
 * grouped-particle map and the pending-add queue through ParticleStormEngineAddon. Inside
 * renderParticles, the call that asks a render type's queue for an iterator is wrapped. The engine
 * then iterates whatever the wrapper returns instead of the queue's own contents. This is the
 * point where ParticleStormCompat takes over a layer when GPU rendering is enabled.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.mixin.compat.neoforge.particlestorm.v1_4_x;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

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
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = MolangParticleEngine.class, remap = false)
public abstract class MixinMolangParticleEngine implements ParticleStormEngineAddon {
    @Shadow
    @Final
    private Reference2ObjectOpenHashMap<ParticleRenderType, Queue<IMolangParticleInstance>> groupedParticles;

    @Shadow
    @Final
    private Queue<IMolangParticleInstance> particlesToAdd;

    /**
     * Returns the engine's own map reference rather than a copy, so changes made by callers affect
     * the engine directly.
     */
    @Override
    public Map<ParticleRenderType, Queue<IMolangParticleInstance>> asyncparticles$getGroupedParticles() {
        return groupedParticles;
    }

    @Override
    public Queue<IMolangParticleInstance> asyncparticles$getParticlesToAdd() {
        return particlesToAdd;
    }

    @WrapOperation(
            method = "renderParticles",
            at = @At(value = "INVOKE", target = "Ljava/util/Queue;iterator()Ljava/util/Iterator;")
    )
    private Iterator<IMolangParticleInstance> renderLayer(
            Queue<IMolangParticleInstance> queue,
            Operation<Iterator<IMolangParticleInstance>> original,
            @Local ParticleRenderType type,
            @Local(argsOnly = true) Camera camera,
            @Local(argsOnly = true) float partialTick) {
        if (!ConfigHelper.isParticleStormGpuRendering()) {
            // With GPU rendering off, the queue's normal iterator is used unchanged.
            return original.call(queue);
        }
        Iterator<IMolangParticleInstance> cpuParticles = ParticleStormCompat.render(type, camera, partialTick);
        // A null from render means the compat layer did not handle this type, so the original
        // queue iterator is used as if unhooked.
        return cpuParticles != null ? cpuParticles : original.call(queue);
    }
}
