/*
 * Ties vanilla ParticleEngine to the GPU path at four points: light caching during each particle's
 * tick, hand-off of the whole particle map after the tick, per-layer GPU drawing with the CPU path
 * skipped in render, and release on level change. Data flows from tick through afterTick to
 * renderLayer, and the CPU skip covers exactly the particles that isGpuParticle claims, so each
 * particle is drawn by one path only.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.mixin.core.particle;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Map;
import java.util.Queue;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.addon.LightCachedParticleAddon;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.VanillaGpuParticles;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.texture.TextureManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Feeds the vanilla GPU renderer after each tick and draws its layers, keeping those particles off
 * the CPU path. ParticleStorm has its own engine here.
 */
@Mixin(ParticleEngine.class)
public abstract class MixinParticleEngine {
    /**
     * The engine's own layer-to-queue map, passed to afterTick without copying.
     */
    @Shadow
    @Final
    public Map<ParticleRenderType, Queue<Particle>> particles;

    // Each particle's light is cached right after its own tick.
    @WrapOperation(method = "tickParticleList", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/particle/Particle;tick()V"))
    private void refreshLight(Particle particle, Operation<Void> original) {
        // The original tick runs first so the light is sampled at the particle's new position; the
        // cast relies on the light-cache mixin being applied to every Particle.
        original.call(particle);
        ((LightCachedParticleAddon) particle).asyncparticles$refresh();
    }

    @Inject(method = "tick", at = @At("TAIL"))
    private void afterTick(CallbackInfo ci) {
        // At the tail, particles that died or spawned during this tick are already reflected in
        // the queues handed over.
        VanillaGpuParticles.afterTick(particles, Minecraft.getInstance().gameRenderer.getMainCamera());
    }

    // Once the layer's shader is bound, the GPU draws its part.
    @WrapOperation(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/particle/ParticleRenderType;begin(Lcom/mojang/blaze3d/vertex/BufferBuilder;Lnet/minecraft/client/renderer/texture/TextureManager;)V"))
    private void renderGpuLayer(ParticleRenderType type, BufferBuilder builder, TextureManager textureManager, Operation<Void> original,
                                @Local(argsOnly = true) Camera camera, @Local(argsOnly = true) float partialTick) {
        // The GPU draw follows begin and comes before this layer's CPU particles are rendered into
        // the builder, using render's own camera and partialTick.
        original.call(type, builder, textureManager);
        VanillaGpuParticles.renderLayer(type, camera, partialTick);
    }

    @WrapOperation(method = "render", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/particle/Particle;render(Lcom/mojang/blaze3d/vertex/VertexConsumer;Lnet/minecraft/client/Camera;F)V"))
    private void skipGpuParticle(Particle particle, VertexConsumer buffer, Camera camera, float partialTick, Operation<Void> original) {
        // Particles drawn by the GPU are left out here so they are not drawn twice.
        if (!VanillaGpuParticles.isGpuParticle(particle)) {
            original.call(particle, buffer, camera, partialTick);
        }
    }

    @Inject(method = "setLevel", at = @At("HEAD"))
    private void releaseOnLevelChange(ClientLevel level, CallbackInfo ci) {
        // Runs at HEAD, before any of setLevel's own work, so the old level's GPU data is released
        // first.
        VanillaGpuParticles.release();
    }
}
