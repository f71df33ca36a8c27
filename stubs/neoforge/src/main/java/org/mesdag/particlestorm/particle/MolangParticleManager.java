// Stand-in for ParticleStorm 1.5.0's MolangParticleManager: the particle queues and each layer's
// draw order (orderForRender; queue order here).
package org.mesdag.particlestorm.particle;

import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Queue;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.ParticleRenderType;

import org.mesdag.particlestorm.api.IMolangParticleInstance;

/**
 * Groups particle queues by render type, keeps a pending queue, and iterates in queue order.
 */
public class MolangParticleManager {
    protected final Reference2ObjectOpenHashMap<ParticleRenderType, Queue<IMolangParticleInstance>> groupedParticles = new Reference2ObjectOpenHashMap<>();
    protected final Queue<IMolangParticleInstance> particlesToAdd = new ArrayDeque<>();

    protected Iterator<IMolangParticleInstance> orderForRender(ParticleRenderType type, Queue<IMolangParticleInstance> queue, Camera camera, float partialTick) {
        return queue.iterator();
    }
}
