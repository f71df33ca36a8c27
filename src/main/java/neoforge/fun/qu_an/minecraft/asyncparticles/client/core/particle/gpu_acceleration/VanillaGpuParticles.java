/*
 * On each tick, afterTick collects the vanilla texture-sheet particles that use the default quad,
 * grows the renderer to fit them and hands them over. On each frame, beginFrame and compute run
 * the GPU pass, and renderLayer draws one layer and sets renderingLayer so that isGpuParticle
 * tells the CPU path which particles to skip. The renderer is created on the first tick that has
 * candidates: the Immersive Portals pipeline is used when that compat is available, and the Vulkan
 * or OpenGL renderer by backend. All of this state is static and shared by these entry points.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration;

import com.mojang.blaze3d.vertex.VertexConsumer;

import it.unimi.dsi.fastutil.objects.Reference2ReferenceOpenHashMap;
import it.unimi.dsi.fastutil.objects.ReferenceArrayList;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals.ImmPtlEarlyCompat;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals.ImmPtlParticlePipeline;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.config.ComputeExecutionStage;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.config.ConfigHelper;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.backend.Backends;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.GlTfParticleRenderer;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.IGlParticlePipeline;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.vulkan.IVkParticlePipeline;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.vulkan.VkCompParticleRenderer;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.TextureSheetParticle;

/**
 * The vanilla engine's texture-sheet particles on the GPU through ParticlePipeline
 * (ImmPtlParticlePipeline with Immersive Portals).
 */
public final class VanillaGpuParticles {
    /**
     * Null until the first tick with a candidate, and again after close.
     */
    private static IParticleRenderer renderer;
    /**
     * Particles the renderer was last created or resized for; 0 before the first creation.
     */
    private static int capacity;
    /**
     * Layers that had candidates on the last tick; renderLayer draws only these.
     */
    private static Set<ParticleRenderType> layers = Set.of();
    /** True while the layer being rendered was drawn on the GPU, so its candidates skip the CPU path. */
    private static boolean renderingLayer;

    /**
     * Only these four sheet types are considered, so particles of any other render type stay on
     * the CPU.
     */
    private static boolean isSheet(ParticleRenderType type) {
        return type == ParticleRenderType.TERRAIN_SHEET || type == ParticleRenderType.PARTICLE_SHEET_OPAQUE
                || type == ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT || type == ParticleRenderType.PARTICLE_SHEET_LIT;
    }

    /** True for a class drawn by SingleQuadParticle's own camera-facing quad, the one the GPU reproduces. */
    private static final ClassValue<Boolean> PLAIN_QUAD = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            try {
                // getMethod finds the public render method whether or not it is inherited, so any
                // subclass that overrides render is excluded. ClassValue caches the answer, so the
                // reflection runs once per particle class.
                return type.getMethod("render", VertexConsumer.class, Camera.class, float.class).getDeclaringClass() == SingleQuadParticle.class;
            } catch (NoSuchMethodException e) {
                return false;
            }
        }
    };

    /** Texture-sheet particles that draw no quad of their own. */
    private static boolean isCandidate(Particle particle) {
        return particle instanceof TextureSheetParticle && PLAIN_QUAD.get(particle.getClass());
    }

    public static void afterTick(Map<ParticleRenderType, Queue<Particle>> particles, Camera camera) {
        // Cleared so that no particle counts as GPU-drawn between this tick and the next layer
        // drawn on the GPU.
        renderingLayer = false;
        // Keys are compared by reference, as with other render-type maps here.
        Map<ParticleRenderType, List<TextureSheetParticle>> snapshot = new Reference2ReferenceOpenHashMap<>();
        int required = 0;
        for (Map.Entry<ParticleRenderType, Queue<Particle>> entry : particles.entrySet()) {
            if (!isSheet(entry.getKey())) continue;
            for (Particle particle : entry.getValue()) {
                if (isCandidate(particle)) {
                    // A list exists only for a layer with at least one candidate, so layers holds
                    // exactly those layers.
                    snapshot.computeIfAbsent(entry.getKey(), k -> new ReferenceArrayList<>()).add((TextureSheetParticle) particle);
                    required++;
                }
            }
        }
        layers = snapshot.keySet();
        if (required == 0) {
            // With nothing to draw, reset makes isShouldSkip true, so renderLayer returns early
            // instead of drawing the last tick's particles.
            if (renderer != null) renderer.reset();
            return;
        }
        // Grows as in ParticleStormCompat: from 256, doubling until it fits.
        int nextCapacity = Math.max(256, capacity);
        while (nextCapacity < required) nextCapacity *= 2;
        if (renderer == null) {
            renderer = ImmPtlEarlyCompat.AVAILABLE
                    ? create(nextCapacity, new ImmPtlParticlePipeline())
                    : create(nextCapacity, new ParticlePipeline());
        } else if (nextCapacity != capacity) {
            // Resized only when the size changes; resize drops the renderer's current data, which
            // the calls below replace.
            renderer.resize(nextCapacity);
        }
        // Recorded after creating or resizing, so the next tick compares against the size the
        // renderer actually holds.
        capacity = nextCapacity;
        // The order matters: prepareBuffer starts an empty pending list, tick fills it, and
        // flushBufferAndSwap uploads it and builds the layout.
        renderer.prepareBuffer();
        renderer.tick(camera.getPosition(), snapshot);
        renderer.flushBufferAndSwap(camera.getPosition());
    }

    /**
     * The pipeline must implement both backend interfaces, so either renderer can take it.
     */
    private static <C, P extends IGlParticlePipeline<C> & IVkParticlePipeline<C>> IParticleRenderer create(int capacity, P pipeline) {
        return Backends.isVk() ? new VkCompParticleRenderer<>(capacity, pipeline) : new GlTfParticleRenderer<>(capacity, pipeline);
    }

    public static void beginFrame(float partialTick) {
        renderingLayer = false;
        if (renderer != null) renderer.beginFrame(partialTick);
    }

    public static void compute(Camera camera, float partialTick) {
        // Skipped while the renderer holds no swapped-in data.
        if (renderer != null && !renderer.isShouldSkip()) renderer.compute(camera, partialTick);
    }

    public static void renderLayer(ParticleRenderType type, Camera camera, float partialTick) {
        renderingLayer = false;
        // renderingLayer stays false for layers without candidates, or while there is no data, so
        // every particle of those layers takes the CPU path.
        if (renderer == null || !layers.contains(type) || renderer.isShouldSkip()) return;
        if (ConfigHelper.getComputeExecutionStage() == ComputeExecutionStage.PARTICLE_RENDERING) {
            // Running compute before every layer stays cheap when the view is unchanged, because
            // GlTfParticleRenderer returns early while its last reuse condition matches the camera
            // and partial tick.
            renderer.compute(camera, partialTick);
        }
        // No output this frame leaves renderingLayer false, so the CPU draws the layer's particles
        // instead.
        if (renderer.awaitCompute() == null) return;
        renderer.render(type);
        renderingLayer = true;
    }

    /** True for a particle of the layer being rendered that the GPU drew. */
    public static boolean isGpuParticle(Particle particle) {
        // Checked per particle while a layer renders, so a candidate in a GPU-drawn layer is left
        // to the GPU.
        return renderingLayer && isCandidate(particle);
    }

    /** On level change: nothing of the old level is computed or drawn before the next tick. */
    public static void release() {
        // Keeps the buffers and capacity and drops only the data.
        if (renderer != null) renderer.reset();
    }

    /** At game exit: the renderer's buffers are freed; a later tick builds a new one. */
    public static void close() {
        if (renderer != null) {
            renderer.close();
            // capacity is kept, so a renderer rebuilt by a later tick starts at the size already
            // reached.
            renderer = null;
        }
    }
}
