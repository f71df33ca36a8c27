package example;

import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.cloth_config.ButtonListEntry;
import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals.ImmPtlRenderKey;
import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm.ParticleStormCompat;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleRenderer;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.ParticleLayout;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.VanillaGpuParticles;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.GlTfParticleRenderer;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1058;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2874;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_340;
import net.minecraft.class_3999;
import net.minecraft.class_4003;
import net.minecraft.class_4184;
import net.minecraft.class_4185;
import net.minecraft.class_638;
import net.vulkanmod.vulkan.Renderer;
import net.vulkanmod.vulkan.memory.MappedBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL15C;
import org.lwjgl.system.MemoryUtil;
import org.mesdag.opallight.light.color.LightColorData;
import org.mesdag.opallight.light.engine.LightColorCache;
import org.mesdag.particlestorm.particle.EmitterPreset;
import org.mesdag.particlestorm.particle.MolangParticleEngine;
import org.mesdag.particlestorm.particle.MolangParticleInstance;
import org.mesdag.particlestorm.particle.ParticleEmitter;

/**
 * Plays Minecraft's part for the Fabric build, under the loader stand-in: a client with a level and a camera,
 * vanilla and ParticleStorm particles, a few ticks and frames, then what the mod computed.
 */
public final class FabricExample {
    static final FabricLoader LOADER = FabricLoader.getInstance();

    /** A plain vanilla particle: the whole sheet, opaque layer, no motion. */
    static final class Spark extends class_4003 {
        Spark(class_638 level, double x, double y, double z) {
            super(level, x, y, z);
            field_17867 = 0.25F;
            field_3862 = false;
            method_3077(100);
            method_18141(new class_1058(0, 0.5F, 0, 0.5F));
        }

        @Override
        public class_3999 method_18122() {
            return class_3999.field_17828;
        }
    }

    public static void main(String[] args) throws Exception {
        boolean vulkan = LOADER.isModLoaded("vulkanmod");
        System.out.println("Backend: " + (vulkan ? "Vulkan (VulkanMod)" : "OpenGL") + "; mods: particlestorm="
                + LOADER.isModLoaded("particlestorm") + " opallight=" + LOADER.isModLoaded("opallight")
                + " immersive_portals=" + LOADER.isModLoaded("immersive_portals"));
        class_310 mc = new class_310(); // the GLFW window and its GL context
        class_638 overworld = new class_638();
        mc.method_1481(overworld);
        class_4184 camera = mc.field_1773.method_19418();
        camera.setPosition(new class_243(0.5, 65, 0.5));
        camera.setRotation(0, 0); // facing +z
        overworld.setSkyDarken(0); // night, so coloured light shows as block light too

        if (LOADER.isModLoaded("opallight")) {
            // Orange light in the block where the first spark floats, above the stone block that is broken.
            LightColorCache.get(overworld).set(new class_2338(2, 65, 4), LightColorData.pack(1, 0.5F, 0));
        }
        overworld.method_8501(new class_2338(2, 64, 4), class_2246.field_10340.method_9564());
        mc.field_1713.register(class_2398.field_11242, (options, level, x, y, z, dx, dy, dz) -> new Spark(level, x, y, z));
        mc.field_1713.method_3056(class_2398.field_11242, 2.5, 65.5, 4.5, 0, 0, 0);
        mc.field_1713.method_3056(class_2398.field_11242, -3.5, 66, 6, 0, 0, 0);
        if (LOADER.isModLoaded("particlestorm")) {
            ParticleEmitter emitter = new ParticleEmitter(new EmitterPreset(), false);
            MolangParticleEngine.INSTANCE.addEmitter(emitter);
            for (int i = 0; i < 3; i++) {
                var p = new MolangParticleInstance(overworld, i - 1.5, 65 + i * 0.5, 5, emitter, class_3999.field_17829);
                p.setBillboardSize(0.5F, 0.5F);
                p.method_3077(100);
                mc.field_1713.method_3058(p);
            }
        }
        class_638 nether = null;
        if (LOADER.isModLoaded("immersive_portals")) {
            // The other side of a portal: Immersive Portals keeps its particles in the same engine.
            nether = new class_638(new class_2874(0.1F));
            mc.field_1713.method_3058(new Spark(nether, 10.5, 40.5, 12.5));
        }

        for (int tick = 0; tick < 3; tick++) {
            if (tick == 2) { // the stone block is broken: removed, then its particles spawned
                overworld.method_8501(new class_2338(2, 64, 4), class_2246.field_10124.method_9564());
                mc.field_1713.method_3046(new class_2338(2, 64, 4), class_2246.field_10340.method_9564());
            }
            mc.method_1574();
            for (float partialTick : new float[] {0, 0.5F}) frame(mc, partialTick, vulkan);
        }
        frame(mc, 0.5F, vulkan);
        System.out.println("-- frame, overworld" + draws(vulkan));
        print(VanillaGpuParticles.class, "vanilla");
        print(ParticleStormCompat.class, "ParticleStorm");
        if (nether != null) {
            // Through the portal: the level and camera of the other side are rendered in the same way.
            mc.field_1687 = nether;
            camera.setPosition(new class_243(10.5, 40, 8.5));
            frame(mc, 0.5F, vulkan);
            System.out.println("-- frame through the portal, nether" + draws(vulkan));
            print(VanillaGpuParticles.class, "vanilla");
            mc.field_1687 = overworld;
            camera.setPosition(new class_243(0.5, 65, 0.5));
        }
        System.out.println("-- debug screen");
        new class_340().method_1835().forEach(line -> System.out.println("  " + line));

        System.out.println("-- config row");
        ButtonListEntry entry = new ButtonListEntry(class_2561.method_43470("Particle shaders"), class_2561.method_43470("Reload"),
                () -> System.out.println("  button pressed: callback ran"));
        class_332 graphics = new class_332();
        entry.render(graphics, 0, 20, 10, 300, 24, 0, 0, false, 0);
        class_4185 button = entry.children().get(0);
        System.out.println("  label " + graphics.drawn.get(0) + ", button at x=" + button.method_46426() + " y=" + button.method_46427()
                + " active=" + button.field_22763 + ", narration \"" + button.method_25360().getString() + "\"");
        button.method_25306();
        mc.close();
        System.out.println("Game closed.");
    }

    /** One frame: the game renderer draws the level's particles, inside VulkanMod's frame on Vulkan. */
    static void frame(class_310 mc, float partialTick, boolean vulkan) {
        if (vulkan) Renderer.beginFrame();
        mc.field_1773.method_3188(partialTick);
        if (vulkan) Renderer.endFrame();
    }

    static String draws(boolean vulkan) {
        return vulkan ? " (Vulkan draws, vertices: " + Renderer.draws.stream().map(d -> d.vertexCount()).toList() + ")" : "";
    }

    /** Reads back the quads the mod's renderer computed this frame (it keeps the renderer private). */
    static void print(Class<?> owner, String name) throws ReflectiveOperationException {
        IParticleRenderer renderer = (IParticleRenderer) field(owner, null, "renderer");
        ParticleLayout layout = renderer == null ? null : renderer.awaitCompute();
        if (layout == null) {
            System.out.println(name + ": nothing computed on the GPU");
            return;
        }
        ByteBuffer out;
        if (renderer instanceof GlTfParticleRenderer<?>) {
            GL15C.glBindBuffer(GL15C.GL_ARRAY_BUFFER, (int) field(GlTfParticleRenderer.class, renderer, "outputBuffer"));
            out = BufferUtils.createByteBuffer(GL15C.glGetBufferParameteri(GL15C.GL_ARRAY_BUFFER, GL15C.GL_BUFFER_SIZE));
            GL15C.glGetBufferSubData(GL15C.GL_ARRAY_BUFFER, 0, out);
        } else {
            MappedBuffer buffer = (MappedBuffer) field(renderer.getClass(), renderer, "output");
            out = MemoryUtil.memByteBuffer(buffer.ptr, (int) buffer.size);
        }
        System.out.println(name + ": " + layout.totalCount() + " particles computed on the GPU");
        layout.slices().forEach((key, slice) -> {
            // With Immersive Portals only the slices of the level being rendered are computed.
            if (key instanceof ImmPtlRenderKey k && k.level() != class_310.method_1551().field_1687) return;
            System.out.println("  layer " + slice.layer() + ": " + slice.count() + " quads from " + slice.offset());
            // The first quads: four vertices of 28 bytes each (position, UV, RGBA colour, block/sky light).
            for (int q = slice.offset(); q < slice.offset() + Math.min(slice.count(), 2); q++) {
                StringBuilder line = new StringBuilder("    camera-relative corners");
                for (int at = q * 112; at < q * 112 + 112; at += 28) {
                    line.append(" (%.2f %.2f %.2f)".formatted(out.getFloat(at), out.getFloat(at + 4), out.getFloat(at + 8)));
                }
                int at = q * 112 + 20;
                System.out.println(line + "; RGBA %d %d %d %d; light block %d sky %d".formatted(out.get(at) & 0xFF, out.get(at + 1) & 0xFF,
                        out.get(at + 2) & 0xFF, out.get(at + 3) & 0xFF, out.getShort(at + 4), out.getShort(at + 6)));
            }
        });
    }

    static Object field(Class<?> owner, Object instance, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(instance);
    }
}
