// Stand-in for Minecraft's ParticleEngine (class_702): layer queues, tick, render, block breaking.
// register(type, provider) is a stand-in method.
package net.minecraft;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;

public class class_702 {
    private static final List<class_3999> field_17820 = List.of( // RENDER_ORDER
            class_3999.field_17827, class_3999.field_17828, class_3999.field_17830, class_3999.field_17829, class_3999.field_17831);
    protected class_638 field_3834; // level
    public final Map<class_3999, Queue<class_703>> field_3830 = new IdentityHashMap<>(); // particles
    public final Queue<class_703> field_3836 = new ArrayDeque<>(); // particlesToAdd
    private final class_1060 field_3831; // textureManager
    private final Map<class_2396<?>, class_707<?>> field_3835 = new IdentityHashMap<>(); // providers

    public class_702(class_638 level, class_1060 textureManager) {
        this.field_3834 = level;
        this.field_3831 = textureManager;
    }

    public <T extends class_2394> void register(class_2396<T> type, class_707<T> provider) {
        field_3835.put(type, provider);
    }

    public class_703 method_3056(class_2394 options, double x, double y, double z, double xd, double yd, double zd) {
        class_703 particle = method_3055(options, x, y, z, xd, yd, zd);
        if (particle != null) {
            method_3058(particle);
            return particle;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private <T extends class_2394> class_703 method_3055(T options, double x, double y, double z, double xd, double yd, double zd) {
        class_707<T> provider = (class_707<T>) field_3835.get(options.method_10295());
        return provider == null ? null : provider.method_3090(options, field_3834, x, y, z, xd, yd, zd);
    }

    public void method_3058(class_703 particle) {
        field_3836.add(particle);
    }

    public void method_3057() {
        field_3830.forEach((type, queue) -> method_18125(queue));
        class_703 particle;
        while ((particle = field_3836.poll()) != null) {
            // Each render type's queue here is an unbounded ArrayDeque that keeps every particle
            // added. Minecraft instead caps each render type at 16384 particles and drops the
            // oldest when that cap is passed.
            field_3830.computeIfAbsent(particle.method_18122(), t -> new ArrayDeque<>()).add(particle);
        }
    }

    private void method_18125(Collection<class_703> particles) {
        Iterator<class_703> iterator = particles.iterator();
        while (iterator.hasNext()) {
            class_703 particle = iterator.next();
            particle.method_3070();
            if (!particle.method_3086()) {
                iterator.remove();
            }
        }
    }

    /**
     * In this stub, lightTexture is never read. Minecraft turns the light texture's layer on
     * before drawing the particles and off again afterwards.
     */
    public void method_3049(class_765 lightTexture, class_4184 camera, float partialTick) {
        for (class_3999 type : field_17820) {
            Iterable<class_703> queue = field_3830.get(type);
            if (queue != null) {
                RenderSystem.setShader(class_757::method_34496);
                class_289 tesselator = class_289.method_1348();
                class_287 builder = tesselator.method_1349();
                type.method_18130(builder, field_3831);
                for (class_703 particle : queue) {
                    particle.method_3074(builder, camera, partialTick);
                }
                type.method_18131(tesselator);
            }
        }
    }

    public void method_3045(class_638 level) {
        this.field_3834 = level;
        field_3830.clear();
        field_3836.clear();
    }

    public void method_3046(class_2338 pos, class_2680 state) {
        if (state.method_26215()) return;
        // This stub always spawns a fixed 4×4×4 grid across the whole block, skipping only air.
        // Minecraft instead sizes the grid from the boxes of the block's shape.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                for (int k = 0; k < 4; k++) {
                    double dx = (i + 0.5) / 4;
                    double dy = (j + 0.5) / 4;
                    double dz = (k + 0.5) / 4;
                    method_3058(new class_727(field_3834, pos.method_10263() + dx, pos.method_10264() + dy, pos.method_10260() + dz,
                            dx - 0.5, dy - 0.5, dz - 0.5, state, pos));
                }
            }
        }
    }

    public String method_3052() {
        return String.valueOf(field_3830.values().stream().mapToInt(Collection::size).sum());
    }
}
