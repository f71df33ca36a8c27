// Stand-in for ParticleStorm's MolangParticleEngine on NeoForge: its own queues, tick and render loop, in
// both shapes the mod's mixins target: 1.4.x (private queues, each queue iterated) and, through
// MolangParticleManager, 1.5.0 (protected queues, orderForRender); the mod list's version picks the loop.
package org.mesdag.particlestorm.particle;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;

import it.unimi.dsi.fastutil.objects.Reference2ObjectOpenHashMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.TextureManager;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.mesdag.particlestorm.api.IMolangParticleInstance;

import stubloader.ModRegistry;

public class MolangParticleEngine extends MolangParticleManager {
    public static final MolangParticleEngine INSTANCE = new MolangParticleEngine();
    private static final boolean ORDER_FOR_RENDER = ModRegistry.version("particlestorm") != null
            && new DefaultArtifactVersion(ModRegistry.version("particlestorm")).compareTo(new DefaultArtifactVersion("1.5.0")) >= 0;

    private final Reference2ObjectOpenHashMap<ParticleRenderType, Queue<IMolangParticleInstance>> groupedParticles = super.groupedParticles;
    private final Queue<IMolangParticleInstance> particlesToAdd = super.particlesToAdd;
    private final List<ParticleEmitter> emitters = new ArrayList<>();
    private final TextureManager textureManager = new TextureManager();

    public void add(IMolangParticleInstance particle) {
        particlesToAdd.add(particle);
    }

    public void addEmitter(ParticleEmitter emitter) {
        emitters.add(emitter);
    }

    public int totalEmitterCount() {
        return emitters.size();
    }

    public void tick(Minecraft minecraft, LocalPlayer player) {
        for (Queue<IMolangParticleInstance> queue : groupedParticles.values()) {
            queue.removeIf(particle -> {
                ((Particle) particle).tick();
                return !((Particle) particle).isAlive();
            });
        }
        IMolangParticleInstance added;
        while ((added = particlesToAdd.poll()) != null) {
            groupedParticles.computeIfAbsent(((Particle) added).getRenderType(), t -> new ArrayDeque<>()).add(added);
        }
    }

    public void removeAll() {
        groupedParticles.clear();
        particlesToAdd.clear();
        emitters.clear();
    }

    public void renderParticles(LightTexture lightTexture, Camera camera, float partialTick) {
        for (Map.Entry<ParticleRenderType, Queue<IMolangParticleInstance>> entry : groupedParticles.entrySet()) {
            ParticleRenderType type = entry.getKey();
            Queue<IMolangParticleInstance> queue = entry.getValue();
            if (queue.isEmpty()) continue;
            Iterator<IMolangParticleInstance> particles = ORDER_FOR_RENDER ? orderForRender(type, queue, camera, partialTick) : queue.iterator();
            RenderSystem.setShader(GameRenderer::getParticleShader);
            Tesselator tesselator = Tesselator.getInstance();
            BufferBuilder builder = tesselator.getBuilder();
            type.begin(builder, textureManager);
            while (particles.hasNext()) {
                ((Particle) particles.next()).render(builder, camera, partialTick);
            }
            type.end(tesselator);
        }
    }
}
