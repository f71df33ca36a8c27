/*
 * Each tick, collects the particles whose drawing the GPU can reproduce and hands them to a
 * renderer created on first need; each frame, has that renderer compute and draw them layer by
 * layer. afterTick runs the tick half (prepareBuffer, tick, flushBufferAndSwap), and beginFrame,
 * compute and renderLayer run the frame half. renderingLayer links this to CPU drawing:
 * isGpuParticle is true only after renderLayer drew the current layer, so the CPU path can skip
 * those particles. release ends a level and close ends the game.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration;

import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals.ImmPtlEarlyCompat;
import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals.ImmPtlParticlePipeline;
import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm.ParticleStormParticle;
import fabric.fun.qu_an.minecraft.asyncparticles.client.config.ComputeExecutionStage;
import fabric.fun.qu_an.minecraft.asyncparticles.client.config.ConfigHelper;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.backend.Backends;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.GlTfParticleRenderer;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.IGlParticlePipeline;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.vulkan.IVkParticlePipeline;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.vulkan.VkCompParticleRenderer;

import it.unimi.dsi.fastutil.objects.Reference2ReferenceOpenHashMap;
import it.unimi.dsi.fastutil.objects.ReferenceArrayList;

import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import net.minecraft.class_3940;
import net.minecraft.class_3999;
import net.minecraft.class_4003;
import net.minecraft.class_4184;
import net.minecraft.class_4588;
import net.minecraft.class_703;

/**
 * The vanilla engine's texture-sheet particles on the GPU through ParticlePipeline
 * (ImmPtlParticlePipeline with Immersive Portals).
 */
public final class VanillaGpuParticles {
    /**
     * Null until the first tick with candidates, and again after close; the backend is fixed when
     * it is created.
     */
    private static IParticleRenderer renderer;
    /**
     * The particle count the renderer is sized for: zero until the first renderer exists, and
     * after that it never shrinks.
     */
    private static int capacity;
    /**
     * The layers that had at least one candidate in the last tick; renderLayer ignores all other
     * layers.
     */
    private static Set<class_3999> layers = Set.of();
    /** True while the layer being rendered was drawn on the GPU, so its candidates skip the CPU path. */
    private static boolean renderingLayer;

    /**
     * Only these four layers are gathered; particles of any other layer stay on the CPU path.
     */
    private static boolean isSheet(class_3999 type) {
        return type == class_3999.field_17827 || type == class_3999.field_17828
                || type == class_3999.field_17829 || type == class_3999.field_17830;
    }

    /** True for a class drawn by class_3940's own camera-facing quad, the one the GPU reproduces. */
    private static final ClassValue<Boolean> PLAIN_QUAD = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            try {
                // getMethod finds public methods including inherited ones, so the declaring class
                // is class_3940 only when no subclass overrides method_3074. ClassValue caches the
                // answer, so reflection runs once per class, and a class without such a public
                // method gives false.
                return type.getMethod("method_3074", class_4588.class, class_4184.class, float.class).getDeclaringClass() == class_3940.class;
            } catch (NoSuchMethodException e) {
                return false;
            }
        }
    };

    /** Texture-sheet particles that draw no quad of their own; ParticleStorm's are left to its own pipeline. */
    private static boolean isCandidate(class_703 particle) {
        // All three tests must pass; the class test runs last and is cached, so it costs one
        // lookup after the first particle of a class.
        return particle instanceof class_4003 && !(particle instanceof ParticleStormParticle) && PLAIN_QUAD.get(particle.getClass());
    }

    public static void afterTick(Map<class_3999, Queue<class_703>> particles, class_4184 camera) {
        // A new snapshot replaces the drawn data, so no layer counts as GPU-drawn until
        // renderLayer runs again.
        renderingLayer = false;
        Map<class_3999, List<class_4003>> snapshot = new Reference2ReferenceOpenHashMap<>();
        int required = 0;
        for (Map.Entry<class_3999, Queue<class_703>> entry : particles.entrySet()) {
            if (!isSheet(entry.getKey())) continue;
            for (class_703 particle : entry.getValue()) {
                if (isCandidate(particle)) {
                    // Each particle goes into the list of its own layer, and required counts
                    // across all layers to size the renderer.
                    snapshot.computeIfAbsent(entry.getKey(), k -> new ReferenceArrayList<>()).add((class_4003) particle);
                    required++;
                }
            }
        }
        // The key set stays backed by the snapshot map, which is never changed after this point.
        layers = snapshot.keySet();
        // With no candidates the renderer's data is dropped, but its buffers and capacity are kept
        // for later ticks.
        if (required == 0) {
            if (renderer != null) renderer.reset();
            return;
        }
        // Grows as in ParticleStormCompat: from 256, doubling until it fits.
        int nextCapacity = Math.max(256, capacity);
        while (nextCapacity < required) nextCapacity *= 2;
        if (renderer == null) {
            // The first renderer takes ImmPtlParticlePipeline when the Immersive Portals compat
            // reports itself available, and keeps that pipeline from then on.
            renderer = ImmPtlEarlyCompat.AVAILABLE
                    ? create(nextCapacity, new ImmPtlParticlePipeline())
                    : create(nextCapacity, new ParticlePipeline());
        } else if (nextCapacity != capacity) {
            // resize also drops the swapped data, which the three calls below replace.
            renderer.resize(nextCapacity);
        }
        // From the growth above: capacity 0 with 700 required gives 256, 512, 1024; capacity 1024
        // with 300 required stays 1024.
        capacity = nextCapacity;
        // The order matters: prepareBuffer empties the pending batches, tick fills them, and
        // flushBufferAndSwap makes them the data that frames compute and draw.
        renderer.prepareBuffer();
        renderer.tick(camera.method_19326(), snapshot);
        renderer.flushBufferAndSwap(camera.method_19326());
    }

    /**
     * The pipeline must implement both the OpenGL and the Vulkan pipeline interfaces, so whichever
     * renderer Backends.isVk selects can take it.
     */
    private static <C, P extends IGlParticlePipeline<C> & IVkParticlePipeline<C>> IParticleRenderer create(int capacity, P pipeline) {
        return Backends.isVk() ? new VkCompParticleRenderer<>(capacity, pipeline) : new GlTfParticleRenderer<>(capacity, pipeline);
    }

    public static void beginFrame(float partialTick) {
        // Cleared so a new frame starts with no layer flagged as GPU-drawn.
        renderingLayer = false;
        if (renderer != null) renderer.beginFrame(partialTick);
    }

    public static void compute(class_4184 camera, float partialTick) {
        // Runs whatever stage is configured; the renderers return early while their reuse
        // condition matches, so a later call from renderLayer for the same view does no extra
        // work.
        if (renderer != null && !renderer.isShouldSkip()) renderer.compute(camera, partialTick);
    }

    public static void renderLayer(class_3999 type, class_4184 camera, float partialTick) {
        renderingLayer = false;
        if (renderer == null || !layers.contains(type) || renderer.isShouldSkip()) return;
        // In this stage every drawn layer asks for a compute; after the first, the renderer
        // returns at once while the camera and partial tick still match.
        if (ConfigHelper.getComputeExecutionStage() == ComputeExecutionStage.PARTICLE_RENDERING) {
            renderer.compute(camera, partialTick);
        }
        // Null means nothing was computed for this view (no layout, or prepareView returned null),
        // so the layer stays on the CPU path.
        if (renderer.awaitCompute() == null) return;
        renderer.render(type);
        renderingLayer = true;
    }

    /** True for a particle of the layer being rendered that the GPU drew. */
    public static boolean isGpuParticle(class_703 particle) {
        // False for non-candidates and for any layer renderLayer did not draw, so those particles
        // are drawn normally.
        return renderingLayer && isCandidate(particle);
    }

    /** On level change: nothing of the old level is computed or drawn before the next tick. */
    public static void release() {
        // The renderer and its buffers stay; isShouldSkip is then true until the next afterTick
        // with candidates.
        if (renderer != null) renderer.reset();
    }

    /** At game exit: the renderer's buffers are freed; a later tick builds a new one. */
    public static void close() {
        if (renderer != null) {
            renderer.close();
            // capacity keeps its value, so the renderer the next afterTick builds starts at least
            // that large.
            renderer = null;
        }
    }
}
