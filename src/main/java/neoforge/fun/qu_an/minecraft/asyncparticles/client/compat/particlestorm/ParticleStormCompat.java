/*
 * Moves eligible ParticleStorm particles onto a GPU renderer each tick and leaves the rest to CPU
 * drawing. afterTick runs on the main thread: it bumps a generation counter and splits each
 * supported render-type queue into GPU-eligible particles (same level, exact
 * MolangParticleInstance class, no active local-space attachment) and, on Forge, the leftovers. It
 * records a Layer per type and grows the buffer capacity. It then feeds the snapshot to a lazily
 * created Vulkan or OpenGL renderer. Each frame, beginFrame, compute and render draw the selected
 * layers and hand back the leftover particles. release clears the shared static state, and close
 * also disposes of the renderer.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import it.unimi.dsi.fastutil.objects.Reference2ReferenceOpenHashMap;
import it.unimi.dsi.fastutil.objects.ReferenceArrayList;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.ModListHelper;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.config.ComputeExecutionStage;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.config.ConfigHelper;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.backend.Backends;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleRenderer;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.GlTfParticleRenderer;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.vulkan.VkCompParticleRenderer;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.util.ThreadUtil;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.vulkanmod.vulkan.VRenderSystem;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11C;
import org.mesdag.particlestorm.PSGameClient;
import org.mesdag.particlestorm.api.IMolangParticleInstance;
import org.mesdag.particlestorm.particle.EmitterPreset;
import org.mesdag.particlestorm.particle.MolangParticleEngine;
import org.mesdag.particlestorm.particle.MolangParticleInstance;
import org.mesdag.particlestorm.particle.ParticleEmitter;

/**
 * ParticleStorm support for GPU particle rendering.
 * <p>
 * Eligible particles are snapshotted after each tick and handed to an OpenGL or Vulkan particle
 * renderer; the remaining ParticleStorm particles stay on the CPU path.
 */
public class ParticleStormCompat {
    /**
     * Created lazily by the first afterTick that selects any particle, and rebuilt only after
     * close sets it back to null.
     */
    private static IParticleRenderer renderer;
    /**
     * Buffer size in particles: zero at start and after release, otherwise 256 times a power of
     * two, and it never shrinks while the renderer lives.
     */
    private static int capacity;
    /**
     * Bumped on every tick and by release; a particle stamped with an older value no longer counts
     * as GPU-drawn in isGpuParticle.
     */
    private static long generation;

    /**
     * Level the snapshot was taken from; compute and renderLayer do nothing once the client's
     * level is a different object.
     */
    private static ClientLevel sourceLevel;
    /**
     * Non-null only after a layer was actually drawn; beginFrame, afterTick, release and each
     * renderLayer call reset it.
     */
    private static Layer renderingLayer;
    static String lastGpuComputeShader = "none";
    /**
     * Layers selected by the last tick, keyed by render type identity; read by renderLayer and the
     * debug output.
     */
    private static final Map<ParticleRenderType, Layer> GPU_LAYERS = new Reference2ReferenceOpenHashMap<>();

    /**
     * cpuParticles are that type's particles left for CPU drawing; gpuCount is how many were
     * handed to the renderer.
     */
    private record Layer(List<IMolangParticleInstance> cpuParticles, int gpuCount) {
    }

    /**
     * Must be called on the main thread because it rewrites the static state that the frame
     * methods read.
     */
    public static void afterTick(Map<ParticleRenderType, ? extends Collection<?>> particles, Camera camera) {
        ThreadUtil.assertOnMainThread();
        generation++;
        renderingLayer = null;
        sourceLevel = Minecraft.getInstance().level;
        GPU_LAYERS.clear();
        Map<ParticleRenderType, List<TextureSheetParticle>> snapshot = new Reference2ReferenceOpenHashMap<>();
        int required = 0;

        for (var entry : particles.entrySet()) {
            Collection<?> queue = entry.getValue();
            ParticleRenderType renderType = entry.getKey();

            if (!supportedMaterial(renderType) || queue.isEmpty()) {
                continue;
            }

            List<TextureSheetParticle> gpuParticles = null;
            List<IMolangParticleInstance> cpuParticles = null;

            for (var value : queue) {
                if (value instanceof IMolangParticleInstance particle) {
                    // Particles from another level are never snapshotted, so a stale queue entry
                    // cannot reach the renderer.
                    if (particle.getLevel() == sourceLevel && supportedParticle(particle)) {
                        if (gpuParticles == null) {
                            // Sized to the whole queue because every entry may qualify.
                            gpuParticles = new ReferenceArrayList<>(queue.size());
                        }
                        gpuParticles.add((TextureSheetParticle) particle);
                        // The generation stamp is only written when the Fabric build is loaded;
                        // isGpuParticle reads it to skip these particles on the CPU path.
                        if (ModListHelper.FABRIC_PARTICLE_STORM_LOADED) {
                            ((ParticleStormParticle) particle).asyncparticles$setGpuGeneration(generation);
                        }
                    } else if (ModListHelper.FORGE_PARTICLE_STORM_LOADED) {
                        // Only the Forge build keeps ineligible particles per layer; otherwise the
                        // layer's CPU list stays empty.
                        if (cpuParticles == null) {
                            cpuParticles = new ReferenceArrayList<>();
                        }
                        cpuParticles.add(particle);
                    }
                }
            }

            // A type with no eligible particle gets no layer, so render returns null and that type
            // is drawn entirely on the CPU.
            if (gpuParticles == null) {
                continue;
            }

            snapshot.put(renderType, gpuParticles);
            Layer layer = new Layer(cpuParticles == null ? Collections.emptyList() : cpuParticles, gpuParticles.size());
            GPU_LAYERS.put(renderType, layer);
            required += gpuParticles.size();
        }

        // With nothing selected the renderer is only reset; it and the capacity are kept for later
        // ticks.
        if (required == 0) {
            if (renderer != null) {
                renderer.reset();
            }
            return;
        }

        // Double the buffer capacity, starting from at least 256, until every selected particle fits.
        int nextCapacity = Math.max(256, capacity);
        // For example, capacity 0 and 700 required gives 256, then 512, then 1024.
        while (nextCapacity < required) {
            nextCapacity *= 2;
        }

        if (renderer == null) {
            var strategy = new ParticleStormPipeline();
            // The backend is picked once, when the renderer is built.
            renderer = Backends.isVk()
                    ? new VkCompParticleRenderer<>(nextCapacity, strategy)
                    : new GlTfParticleRenderer<>(nextCapacity, strategy);
        } else if (nextCapacity != capacity) {
            // Resizing happens only when the capacity grows, because the loop never goes below the
            // current capacity.
            renderer.resize(nextCapacity);
        }
        capacity = nextCapacity;

        // The buffer is prepared, filled from the snapshot, and then flushed and swapped, in that
        // order.
        renderer.prepareBuffer();
        renderer.tick(camera.getPosition(), snapshot);
        renderer.flushBufferAndSwap(camera.getPosition());
    }

    private static boolean supportedParticle(IMolangParticleInstance particle) {
        // The exact-class test rejects every subclass of MolangParticleInstance.
        if (particle.getClass() != MolangParticleInstance.class) {
            return false;
        }

        ParticleEmitter emitter = particle.getEmitter();
        EmitterPreset preset = emitter.getPreset();
        // Particles with local-space emitter transforms are only accepted when the emitter is not
        // currently in local space and the particle is not attached to anything.
        return (!preset.localPosition && !preset.localRotation)
                || (!emitter.isLocalSpace() && particle.getAttached() == null);
    }

    private static boolean supportedMaterial(ParticleRenderType type) {
        // The render types are compared by identity against four vanilla sheet types and two
        // ParticleStorm types.
        return type == ParticleRenderType.PARTICLE_SHEET_OPAQUE
                || type == ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT
                || type == ParticleRenderType.PARTICLE_SHEET_LIT
                || type == ParticleRenderType.TERRAIN_SHEET
                || type == PSGameClient.PARTICLE_ADD_2
                || type == PSGameClient.PARTICLE_BLEND_2;
    }

    public static void beginFrame(float partialTick) {
        // Clearing the layer here makes isGpuParticle false until a layer is drawn in this frame.
        renderingLayer = null;
        if (renderer != null) {
            renderer.beginFrame(partialTick);
        }
    }

    /** Runs the GPU compute pass when GPU rendering is enabled and the renderer belongs to the current level. */
    public static void compute(Camera camera, float partialTick) {
        if (!ConfigHelper.isParticleStormGpuRendering() || renderer == null || renderer.isShouldSkip()
                || sourceLevel != Minecraft.getInstance().level) {
            return;
        }
        renderer.compute(camera, partialTick);
    }

    public static String debugInfo() {
        // The Forge build is checked first, so it wins if both flags are set.
        if (ModListHelper.FORGE_PARTICLE_STORM_LOADED) {
            return forgeDebugInfo();
        }
        if (ModListHelper.FABRIC_PARTICLE_STORM_LOADED) {
            return fabricDebugInfo();
        }
        return "";
    }

    private static String forgeDebugInfo() {
        // This cast requires the engine instance to implement ParticleStormEngineAddon.
        var engine = (ParticleStormEngineAddon) MolangParticleEngine.INSTANCE;
        return formatDebugInfo(engine.asyncparticles$getGroupedParticles(),
                engine.asyncparticles$getParticlesToAdd().size());
    }

    private static String fabricDebugInfo() {
        var engine = Minecraft.getInstance().particleEngine;
        // Only Molang instances in the vanilla pending queue are counted.
        int pending = (int) engine.particlesToAdd.stream().filter(IMolangParticleInstance.class::isInstance).count();
        return formatDebugInfo(engine.particles, pending);
    }

    private static String formatDebugInfo(Map<ParticleRenderType, ? extends Collection<?>> particles, int pending) {
        // With GPU rendering off, every queue is reported as CPU and the GPU total is 0, even if
        // layers remain from earlier.
        Map<ParticleRenderType, Layer> selected = ConfigHelper.isParticleStormGpuRendering() ? GPU_LAYERS : Collections.emptyMap();
        Map<ParticleRenderType, Integer> counts = particles.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getKey,
                        e -> (int) e.getValue().stream().filter(o -> o instanceof IMolangParticleInstance).count()));
        return ("ParticleStorm particles: %d, pending: %d, emitters: %d,\n" +
                "ParticleStorm GPU-selected particles: %d, GPU buffer capacity: %d,\n" +
                "ParticleStorm last GPU compute shader: %s,\n" +
                "ParticleStorm queues (render type, size, path): %s").formatted(
                counts.values().stream().mapToInt(Integer::intValue).sum(),
                pending,
                MolangParticleEngine.INSTANCE.totalEmitterCount(),
                selected.values().stream().mapToInt(Layer::gpuCount).sum(),
                capacity,
                lastGpuComputeShader,
                counts.entrySet().stream().map(entry -> {
                    var layer = selected.get(entry.getKey());
                    // For example, a queue of 100 with gpuCount 70 prints "GPU: 70, CPU: 30";
                    // Math.max keeps the figure at zero if the queue shrank below the snapshot
                    // count.
                    return layer == null
                            ? "%s: %d (CPU)".formatted(entry.getKey(), entry.getValue())
                            : "%s: %d (GPU: %d, CPU: %d)".formatted(entry.getKey(), entry.getValue(),
                            layer.gpuCount(), Math.max(0, entry.getValue() - layer.gpuCount()));
                }).collect(Collectors.joining(", ", "[", "]"))
        );
    }

    /** Renders the GPU layer for one render type, if one was selected for it. */
    public static void renderLayer(ParticleRenderType type, Camera camera, float partialTick) {
        // Cleared first so that every early return leaves isGpuParticle false for this type.
        renderingLayer = null;

        var layer = GPU_LAYERS.get(type);
        if (renderer == null || layer == null || sourceLevel != Minecraft.getInstance().level) {
            return;
        }

        // Only draw when the bound shader uses the particle vertex format.
        if (RenderSystem.getShader() == null
                || RenderSystem.getShader().getVertexFormat() != DefaultVertexFormat.PARTICLE) {
            return;
        }
        if (renderer.isShouldSkip()) {
            return;
        }
        if (ConfigHelper.getComputeExecutionStage() == ComputeExecutionStage.PARTICLE_RENDERING) {
            // In this configured stage the compute pass runs here, just before drawing, instead of
            // through compute.
            renderer.compute(camera, partialTick);
        }
        // A null result means no compute output is available, so nothing is drawn.
        if (renderer.awaitCompute() == null) {
            return;
        }

        // The current culling state is read from the active backend; culling is turned off for the
        // draw and turned back on in finally, even if render throws.
        boolean cull = Backends.isVk() ? VRenderSystem.cull : GL11C.glIsEnabled(GL11C.GL_CULL_FACE);
        if (cull) {
            RenderSystem.disableCull();
        }
        try {
            renderer.render(type);
            // Set only after render returns normally, so particles count as GPU-drawn only when
            // their layer really rendered.
            renderingLayer = layer;
        } finally {
            if (cull) {
                RenderSystem.enableCull();
            }
        }
    }

    public static boolean isGpuParticle(Particle particle) {
        // True only while a layer is drawn and the particle carries this tick's generation stamp.
        return renderingLayer != null
                && particle instanceof ParticleStormParticle snapshot
                && snapshot.asyncparticles$getGpuGeneration() == generation;
    }

    @Nullable
    public static Iterator<IMolangParticleInstance> render(
            ParticleRenderType type, Camera camera, float partialTick) {
        renderLayer(type, camera, partialTick);
        // Null tells the caller that no GPU layer was drawn and it should draw everything itself;
        // otherwise it gets only the leftover particles.
        return renderingLayer == null ? null : renderingLayer.cpuParticles().iterator();
    }

    public static void release() {
        if (!ThreadUtil.isOnMainThread()) {
            // Calls from other threads are re-queued to run on the main thread, which owns this
            // state.
            ThreadUtil.enqueueClientTask(ParticleStormCompat::release);
            return;
        }
        // Bumping here invalidates all stamps written before the release.
        generation++;
        sourceLevel = null;
        renderingLayer = null;
        lastGpuComputeShader = "none";
        GPU_LAYERS.clear();
        // The renderer is kept; the next tick that selects particles computes the capacity again
        // from 256 and resizes it.
        capacity = 0;
    }

    public static void close() {
        release();
        if (renderer != null) {
            // Nulling the field makes the next afterTick build a fresh renderer for the current
            // backend.
            renderer.close();
            renderer = null;
        }
    }
}
