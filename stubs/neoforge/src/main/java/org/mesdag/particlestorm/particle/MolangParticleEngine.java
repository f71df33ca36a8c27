// Stand-in for ParticleStorm's MolangParticleEngine as the NeoForge build has it: its own particle
// queues, tick, removeAll and render loop. It offers both shapes the mod's mixins target: the 1.4.x
// engine (private final queues, the layer loop iterating each queue) and, through MolangParticleManager,
// 1.5.0 (protected queues, orderForRender). Both field pairs hold the same queues; the render loop takes
// the shape of the version the mod list gives particlestorm. add/addEmitter are the stand-in's ways in.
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
    // From 1.5.0 each layer is drawn in the order orderForRender gives.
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

    // Ticks every particle, drops the dead ones, then files the pending ones under their render type.
    public void tick(Minecraft minecraft, LocalPlayer player) {
        for (Queue<IMolangParticleInstance> queue : groupedParticles.values()) {
            Iterator<IMolangParticleInstance> iterator = queue.iterator();
            while (iterator.hasNext()) {
                Particle particle = (Particle) iterator.next();
                particle.tick();
                if (!particle.isAlive()) iterator.remove();
            }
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
