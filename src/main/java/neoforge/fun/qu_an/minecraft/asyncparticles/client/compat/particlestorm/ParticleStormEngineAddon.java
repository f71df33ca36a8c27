/*
 * Accessors that the debug output uses to read ParticleStorm's per-render-type particle queues and
 * its queue of particles waiting to be added.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm;

import java.util.Map;
import java.util.Queue;

import net.minecraft.client.particle.ParticleRenderType;

import org.mesdag.particlestorm.api.IMolangParticleInstance;

public interface ParticleStormEngineAddon {
    Map<ParticleRenderType, Queue<IMolangParticleInstance>> asyncparticles$getGroupedParticles();
    Queue<IMolangParticleInstance> asyncparticles$getParticlesToAdd();
}
