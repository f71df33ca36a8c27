/*
 * Picks the Particle Storm particles that can be drawn on the GPU after each tick and drives a
 * single shared IParticleRenderer with them. afterTick runs on the main thread. It groups
 * particles by class_3999 into GPU_LAYERS, sizes the buffer, and runs the renderer's prepare, tick
 * and flush steps. Each frame, beginFrame clears renderingLayer, compute or renderLayer runs the
 * GPU work, and render hands back the CPU leftovers for the layer just drawn. A generation counter
 * stamped on particles lets isGpuParticle tell current-snapshot particles from stale ones. release
 * and close reset this static state.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm;

import com.mojang.blaze3d.systems.RenderSystem;

import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.ModListHelper;
import fabric.fun.qu_an.minecraft.asyncparticles.client.config.ComputeExecutionStage;
import fabric.fun.qu_an.minecraft.asyncparticles.client.config.ConfigHelper;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.backend.Backends;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleRenderer;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.GlTfParticleRenderer;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.vulkan.VkCompParticleRenderer;
import fabric.fun.qu_an.minecraft.asyncparticles.client.util.ThreadUtil;

import it.unimi.dsi.fastutil.objects.Reference2ReferenceOpenHashMap;
import it.unimi.dsi.fastutil.objects.ReferenceArrayList;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.class_290;
import net.minecraft.class_310;
import net.minecraft.class_3999;
import net.minecraft.class_4003;
import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.minecraft.class_702;
import net.minecraft.class_703;
import net.vulkanmod.vulkan.VRenderSystem;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL11C;
import org.mesdag.particlestorm.PSGameClient;
import org.mesdag.particlestorm.api.IMolangParticleInstance;
import org.mesdag.particlestorm.particle.EmitterPreset;
import org.mesdag.particlestorm.particle.MolangParticleEngine;
import org.mesdag.particlestorm.particle.MolangParticleInstance;
import org.mesdag.particlestorm.particle.ParticleEmitter;

public class ParticleStormCompat {
    /**
     * Created lazily by afterTick, with the backend chosen by Backends.isVk(); only close sets it
     * back to null.
     */
    private static IParticleRenderer renderer;
    /**
     * Buffer capacity last given to the renderer; release sets it to 0, and the renderer keeps its
     * old buffer until the next afterTick resizes it.
     */
    private static int capacity;
    /**
     * Bumped by every afterTick and release, so stamps written in earlier ticks never match again.
     */
    private static long generation;
    private static class_638 sourceLevel;
    /**
     * Layer last drawn by renderLayer, or null when nothing was drawn; isGpuParticle and render
     * read it.
     */
    private static Layer renderingLayer;
    static String lastGpuComputeShader = "none";

    private static final Map<class_3999, Layer> GPU_LAYERS = new Reference2ReferenceOpenHashMap<>();

    /**
     * gpuCount is the size of the layer's GPU list; cpuParticles holds the layer's remaining
     * particles and is filled only when the Forge variant is loaded.
     */
    private record Layer(List<IMolangParticleInstance> cpuParticles, int gpuCount) {
    }

    public static void afterTick(Map<class_3999, ? extends Collection<?>> particles, class_4184 camera) {
        ThreadUtil.assertOnMainThread();
        // Incremented before stamping, so only particles selected in this pass carry the new
        // value.
        generation++;
        renderingLayer = null;
        sourceLevel = class_310.method_1551().field_1687;
        GPU_LAYERS.clear();
        Map<class_3999, List<class_4003>> snapshot = new Reference2ReferenceOpenHashMap<>();
        int required = 0;
        for (Map.Entry<class_3999, ? extends Collection<?>> entry : particles.entrySet()) {
            Collection<?> queue = entry.getValue();
            class_3999 renderType = entry.getKey();
            if (supportedMaterial(renderType) && !queue.isEmpty()) {
                List<class_4003> gpuParticles = null;
                List<IMolangParticleInstance> cpuParticles = null;
                for (Object value : queue) {
                    if (value instanceof IMolangParticleInstance particle) {
                        // A particle goes to the GPU only if it belongs to the level captured in
                        // sourceLevel and passes supportedParticle.
                        if (particle.getLevel() == sourceLevel && supportedParticle(particle)) {
                            if (gpuParticles == null) {
                                gpuParticles = new ReferenceArrayList<>(queue.size());
                            }
                            gpuParticles.add((class_4003) particle);
                            if (ModListHelper.FABRIC_PARTICLE_STORM_LOADED) {
                                ((ParticleStormParticle) particle).asyncparticles$setGpuGeneration(generation);
                            }
                        } else if (ModListHelper.FORGE_PARTICLE_STORM_LOADED) {
                            // The CPU list is lazily created, so a layer without leftovers gets
                            // Collections.emptyList().
                            if (cpuParticles == null) cpuParticles = new ReferenceArrayList<>();
                            cpuParticles.add(particle);
                        }
                    }
                }
                // A queue with no GPU particle gets no layer, so renderLayer skips it and the
                // debug text shows it as CPU.
                if (gpuParticles == null) continue;
                snapshot.put(renderType, gpuParticles);
                Layer layer = new Layer(cpuParticles == null ? Collections.emptyList() : cpuParticles, gpuParticles.size());
                GPU_LAYERS.put(renderType, layer);
                required += gpuParticles.size();
            }
        }
        // With nothing to upload, the renderer is reset and capacity is left unchanged.
        if (required == 0) {
            if (renderer != null) renderer.reset();
            return;
        }
        // The capacity starts at 256 and doubles, and it never shrinks. For example, capacity 0
        // and required 300 gives 256, then 512; capacity 1024 and required 100 stays 1024.
        int nextCapacity = Math.max(256, capacity);
        while (nextCapacity < required) nextCapacity *= 2;
        if (renderer == null) {
            ParticleStormPipeline strategy = new ParticleStormPipeline();
            renderer = Backends.isVk()
                    ? new VkCompParticleRenderer<>(nextCapacity, strategy)
                    : new GlTfParticleRenderer<>(nextCapacity, strategy);
        } else if (nextCapacity != capacity) {
            renderer.resize(nextCapacity);
        }
        capacity = nextCapacity;
        // The order is prepare the buffer, tick with the snapshot, then flush and swap.
        renderer.prepareBuffer();
        renderer.tick(camera.method_19326(), snapshot);
        renderer.flushBufferAndSwap(camera.method_19326());
    }

    // Only exact MolangParticleInstance instances are supported, not subclasses.
    private static boolean supportedParticle(IMolangParticleInstance particle) {
        if (particle.getClass() != MolangParticleInstance.class) {
            return false;
        }

        ParticleEmitter emitter = particle.getEmitter();
        EmitterPreset preset = emitter.getPreset();
        // Without local position or rotation in the preset, the emitter's space and attachment are
        // not checked.
        if (!preset.localPosition && !preset.localRotation) {
            return true;
        }

        // With local position or rotation enabled, only particles outside local space and not attached are supported.
        return !emitter.isLocalSpace() && particle.getAttached() == null;
    }

    /**
     * Only these six render types are considered for the GPU path; the others stay untouched.
     */
    private static boolean supportedMaterial(class_3999 type) {
        return type == class_3999.field_17828
                || type == class_3999.field_17829
                || type == class_3999.field_17830
                || type == class_3999.field_17827
                || type == PSGameClient.PARTICLE_ADD
                || type == PSGameClient.PARTICLE_BLEND;
    }

    /**
     * Clears the previous frame's layer, so isGpuParticle is false until a layer is drawn again.
     */
    public static void beginFrame(float partialTick) {
        renderingLayer = null;
        if (renderer != null) renderer.beginFrame(partialTick);
    }

    /**
     * Runs compute here only if GPU rendering is enabled, the renderer is not skipping, and the
     * level has not changed since the last afterTick.
     */
    public static void compute(class_4184 camera, float partialTick) {
        if (ConfigHelper.isParticleStormGpuRendering()
                && renderer != null
                && !renderer.isShouldSkip()
                && sourceLevel == class_310.method_1551().field_1687) {
            renderer.compute(camera, partialTick);
        }
    }

    public static String debugInfo() {
        // Forge is checked first; if neither variant is loaded, the result is an empty string.
        if (ModListHelper.FORGE_PARTICLE_STORM_LOADED) {
            return forgeDebugInfo();
        } else if (ModListHelper.FABRIC_PARTICLE_STORM_LOADED) {
            return fabricDebugInfo();
        }
        return "";
    }

    private static String forgeDebugInfo() {
        var engine = (ParticleStormEngineAddon) MolangParticleEngine.INSTANCE;
        return formatDebugInfo(engine.asyncparticles$getGroupedParticles(), engine.asyncparticles$getParticlesToAdd().size());
    }

    private static String fabricDebugInfo() {
        class_702 engine = class_310.method_1551().field_1713;
        // Counts only the pending entries that are IMolangParticleInstance.
        int pending = (int) engine.field_3836.stream().filter(IMolangParticleInstance.class::isInstance).count();
        return formatDebugInfo(engine.field_3830, pending);
    }

    private static String formatDebugInfo(Map<class_3999, ? extends Collection<?>> particles, int pending) {
        // When GPU rendering is disabled, an empty map is used, so every queue is reported as CPU
        // with no GPU count.
        Map<class_3999, Layer> selected = ConfigHelper.isParticleStormGpuRendering() ? GPU_LAYERS : Collections.emptyMap();
        Map<class_3999, Integer> counts = particles.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, e -> (int) e.getValue().stream().filter(o -> o instanceof IMolangParticleInstance).count()));
        return "ParticleStorm particles: %d, pending: %d, emitters: %d,\nParticleStorm GPU-selected particles: %d, GPU buffer capacity: %d,\nParticleStorm last GPU compute shader: %s,\nParticleStorm queues (render type, size, path): %s".formatted(
                counts.values().stream().mapToInt(Integer::intValue).sum(),
                pending,
                MolangParticleEngine.INSTANCE.totalEmitterCount(),
                selected.values().stream().mapToInt(Layer::gpuCount).sum(),
                capacity,
                lastGpuComputeShader,
                counts.entrySet().stream().map(entry -> {
                    Layer layer = selected.get(entry.getKey());
                    return layer == null
                            ? "%s: %d (CPU)".formatted(entry.getKey(), entry.getValue())
                            : "%s: %d (GPU: %d, CPU: %d)".formatted(
                            entry.getKey(),
                            entry.getValue(),
                            layer.gpuCount(),
                            Math.max(0, entry.getValue() - layer.gpuCount())
                    );
                }).collect(Collectors.joining(", ", "[", "]"))
        );
    }

    /**
     * Each guard returns early with renderingLayer still null. That happens with no renderer, no
     * layer for this type, a level change, a shader that is missing or uses another vertex format,
     * or a renderer that is skipping.
     */
    public static void renderLayer(class_3999 type, class_4184 camera, float partialTick) {
        renderingLayer = null;
        Layer layer = GPU_LAYERS.get(type);
        if (renderer == null
                || layer == null
                || sourceLevel != class_310.method_1551().field_1687
                || RenderSystem.getShader() == null
                || RenderSystem.getShader().method_35786() != class_290.field_1584
                || renderer.isShouldSkip()) {
            return;
        }
        // At this stage the compute step runs right before drawing instead of in compute().
        if (ConfigHelper.getComputeExecutionStage() == ComputeExecutionStage.PARTICLE_RENDERING) {
            renderer.compute(camera, partialTick);
        }
        // If the compute result is null, nothing is drawn and the layer stays unmarked.
        if (renderer.awaitCompute() == null) return;
        // Face culling is turned off for the draw and restored in finally only if it was on
        // before.
        boolean cull = Backends.isVk() ? VRenderSystem.cull : GL11C.glIsEnabled(GL11C.GL_CULL_FACE);
        if (cull) RenderSystem.disableCull();
        try {
            renderer.render(type);
            // Set only after render returns, so a throwing render leaves the layer unmarked.
            renderingLayer = layer;
        } finally {
            if (cull) RenderSystem.enableCull();
        }
    }

    /**
     * True only while a layer is drawn and the particle was stamped in the latest afterTick.
     */
    public static boolean isGpuParticle(class_703 particle) {
        return renderingLayer != null
                && particle instanceof ParticleStormParticle snapshot
                && snapshot.asyncparticles$getGpuGeneration() == generation;
    }

    @Nullable
    public static Iterator<IMolangParticleInstance> render(class_3999 type, class_4184 camera, float partialTick) {
        renderLayer(type, camera, partialTick);
        return renderingLayer == null ? null : renderingLayer.cpuParticles().iterator();
    }

    public static void release() {
        // Calls off the main thread are re-queued onto it, because this state is only touched
        // there.
        if (!ThreadUtil.isOnMainThread()) {
            ThreadUtil.enqueueClientTask(ParticleStormCompat::release);
            return;
        }
        generation++;
        sourceLevel = null;
        renderingLayer = null;
        lastGpuComputeShader = "none";
        GPU_LAYERS.clear();
        capacity = 0;
    }

    /**
     * Unlike release, this also closes the renderer, so the next afterTick builds a new one.
     */
    public static void close() {
        release();
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
    }
}
