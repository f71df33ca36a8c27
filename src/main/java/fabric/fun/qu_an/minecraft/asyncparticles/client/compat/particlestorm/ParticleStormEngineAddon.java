/*
 * On Forge, ParticleStormCompat casts MolangParticleEngine.INSTANCE to this interface to read its
 * grouped queues and its to-add queue for debug counts.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm;

import java.util.Map;
import java.util.Queue;

import net.minecraft.class_3999;

import org.mesdag.particlestorm.api.IMolangParticleInstance;

public interface ParticleStormEngineAddon {
    Map<class_3999, Queue<IMolangParticleInstance>> asyncparticles$getGroupedParticles();

    Queue<IMolangParticleInstance> asyncparticles$getParticlesToAdd();
}
