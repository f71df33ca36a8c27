// Stand-in for Minecraft's ParticleEngine: per-layer queues, the pending queue, tick,
// the render loop over the vanilla layer order, and level change.
package net.minecraft.client.particle;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.TextureManager;

public class ParticleEngine {
    private static final List<ParticleRenderType> RENDER_ORDER = List.of(
            ParticleRenderType.TERRAIN_SHEET, ParticleRenderType.PARTICLE_SHEET_OPAQUE, ParticleRenderType.PARTICLE_SHEET_LIT, ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT);
    // particles and particlesToAdd are public, as the mod's access widening leaves them.
    public final Map<ParticleRenderType, Queue<Particle>> particles = new IdentityHashMap<>();
    public final Queue<Particle> particlesToAdd = new ArrayDeque<>();
    private final TextureManager textureManager;

    public ParticleEngine(ClientLevel level, TextureManager textureManager) {
        this.textureManager = textureManager;
    }

    public void add(Particle particle) {
        particlesToAdd.add(particle);
    }

    public void tick() {
        particles.forEach((type, queue) -> tickParticleList(queue));
        Particle particle;
        while ((particle = particlesToAdd.poll()) != null) {
            // Queues grow without bound here, unlike Minecraft, whose per-type queues evict the
            // oldest particle past 16384.
            particles.computeIfAbsent(particle.getRenderType(), t -> new ArrayDeque<>()).add(particle);
        }
    }

    private void tickParticleList(Collection<Particle> particles) {
        Iterator<Particle> iterator = particles.iterator();
        while (iterator.hasNext()) {
            Particle particle = iterator.next();
            particle.tick();
            if (!particle.isAlive()) {
                iterator.remove();
            }
        }
    }

    /**
     * lightTexture is never used here, unlike Minecraft, which turns its light layer on and off
     * around the draw; the stub's GameRenderer passes null.
     */
    public void render(LightTexture lightTexture, Camera camera, float partialTick) {
        for (ParticleRenderType type : RENDER_ORDER) {
            Iterable<Particle> queue = particles.get(type);
            if (queue != null) {
                RenderSystem.setShader(GameRenderer::getParticleShader);
                Tesselator tesselator = Tesselator.getInstance();
                BufferBuilder builder = tesselator.getBuilder();
                type.begin(builder, textureManager);
                for (Particle particle : queue) {
                    particle.render(builder, camera, partialTick);
                }
                type.end(tesselator);
            }
        }
    }

    // A new level drops every particle.
    public void setLevel(ClientLevel level) {
        particles.clear();
        particlesToAdd.clear();
    }

    public String countParticles() {
        return String.valueOf(particles.values().stream().mapToInt(Collection::size).sum());
    }
}
