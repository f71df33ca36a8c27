/*
 * Drives a scripted Fabric client session and prints what the particle mod computed on the GPU.
 * main builds one level with a stone and two sparks, and adds ParticleStorm particles, a coloured
 * light and a second level only when those mods are loaded. It then runs three ticks of two frames
 * each and one more frame. show reads each owner's private static renderer through field, fetches
 * its output from an OpenGL buffer or a VulkanMod mapped buffer, and hands quads of 112 bytes to
 * quad for printing. The debug screen lines and a config row with a working button end the run,
 * and the game is closed last.
 */
package example;

import static org.lwjgl.opengl.GL15C.*;

import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.cloth_config.ButtonListEntry;
import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals.ImmPtlRenderKey;
import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm.ParticleStormCompat;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.*;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.GlTfParticleRenderer;
import java.nio.ByteBuffer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;
import net.vulkanmod.vulkan.Renderer;
import net.vulkanmod.vulkan.memory.MappedBuffer;
import org.lwjgl.BufferUtils;
import org.lwjgl.system.MemoryUtil;
import org.mesdag.opallight.light.color.LightColorData;
import org.mesdag.opallight.light.engine.LightColorCache;
import org.mesdag.particlestorm.particle.*;

/** Plays Minecraft's part for the Fabric build and prints what the mod computed. */
public final class FabricExample {
    /**
     * Read once when the class initialises; frame and show both branch on it, so the backend
     * cannot change partway through a run.
     */
    static final boolean VULKAN = loaded("vulkanmod");

    /** A vanilla particle: a quarter of the sheet, opaque, still. */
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
        say("Backend: " + (VULKAN ? "Vulkan (VulkanMod)" : "OpenGL") + "; mods: particlestorm=" + loaded("particlestorm")
                + " opallight=" + loaded("opallight") + " immersive_portals=" + loaded("immersive_portals"));
        class_310 mc = new class_310(); // opens the GLFW window
        class_638 overworld = new class_638();
        mc.method_1481(overworld);
        class_4184 camera = mc.field_1773.method_19418();
        // Every position printed by quad is relative to this camera, so the spark at 2.5, 65.5,
        // 4.5 should show corners near 2, 0.5, 4.
        camera.setPosition(new class_243(0.5, 65, 0.5));
        camera.setRotation(0, 0); // facing +z
        overworld.setSkyDarken(0); // night, so coloured light shows
        class_2338 stone = new class_2338(2, 64, 4);
        // The colour goes on block 2, 65, 4, one above the stone, which is the block the first
        // spark sits in; without OpalLight no colour is stored.
        if (loaded("opallight")) LightColorCache.get(overworld).set(new class_2338(2, 65, 4), LightColorData.pack(1, 0.5F, 0));
        overworld.method_8501(stone, class_2246.field_10340.method_9564());
        mc.field_1713.method_3058(new Spark(overworld, 2.5, 65.5, 4.5)); // in the orange light
        // This second spark is outside the coloured block, so it gives an uncoloured quad to
        // compare with the first.
        mc.field_1713.method_3058(new Spark(overworld, -3.5, 66, 6));
        if (loaded("particlestorm")) {
            ParticleEmitter emitter = new ParticleEmitter(new EmitterPreset(), false);
            // The emitter is registered before its particles are made. The loop places three
            // particles at x -1.5, -0.5, 0.5 and y 65, 65.5, 66, and they go into the vanilla
            // engine.
            MolangParticleEngine.INSTANCE.addEmitter(emitter);
            for (int i = 0; i < 3; i++) {
                var p = new MolangParticleInstance(overworld, i - 1.5, 65 + i * 0.5, 5, emitter, class_3999.field_17829);
                p.setBillboardSize(0.5F, 0.5F);
                p.method_3077(100);
                mc.field_1713.method_3058(p);
            }
        }
        // Without Immersive Portals nether stays null, and both the nether spark and the later
        // nether pass are skipped.
        class_638 nether = loaded("immersive_portals") ? new class_638(new class_2874(0.1F)) : null;
        if (nether != null) mc.field_1713.method_3058(new Spark(nether, 10.5, 40.5, 12.5)); // behind a portal
        for (int tick = 0; tick < 3; tick++) {
            // The block is replaced before this tick runs, so the last tick and its frames already
            // see it gone; method_3046 is given the position and the stone's former state.
            if (tick == 2) { // the stone is broken
                overworld.method_8501(stone, class_2246.field_10124.method_9564());
                mc.field_1713.method_3046(stone, class_2246.field_10340.method_9564());
            }
            mc.method_1574();
            frame(mc, 0);
            frame(mc, 0.5F);
        }
        frame(mc, 0.5F);
        // An owner whose renderer field is null, or whose renderer returns no layout, is reported
        // as having nothing computed rather than failing.
        show("frame, overworld", VanillaGpuParticles.class, ParticleStormCompat.class);
        if (nether != null) {
            // The level is swapped directly, and show compares slice keys with
            // method_1551().field_1687. The camera is moved to 4 blocks in front of the nether
            // spark along +z (8.5 against 12.5). The overworld is restored afterwards for the rest
            // of the run.
            mc.field_1687 = nether;
            camera.setPosition(new class_243(10.5, 40, 8.5));
            frame(mc, 0.5F);
            show("frame through the portal, nether", VanillaGpuParticles.class);
            mc.field_1687 = overworld;
        }
        say("-- debug screen");
        new class_340().method_1835().forEach(line -> say("  " + line));
        say("-- config row");
        var entry = new ButtonListEntry(class_2561.method_43470("Particle shaders"), class_2561.method_43470("Reload"),
                () -> say("  button pressed: callback ran"));
        class_332 graphics = new class_332();
        // With x 10 and width 300, the button should land flush right at 10 + 300 - 150 = 160 and
        // at y 20.
        entry.render(graphics, 0, 20, 10, 300, 24, 0, 0, false, 0);
        class_4185 button = entry.children().get(0);
        say("  label " + graphics.drawn.get(0) + ", button at x=" + button.method_46426() + " y=" + button.method_46427()
                + " active=" + button.field_22763 + ", narration \"" + button.method_25360().getString() + "\"");
        // Runs the Runnable given to the entry, which prints the callback line.
        button.method_25306();
        mc.close();
        say("Game closed.");
    }

    static void frame(class_310 mc, float partialTick) {
        // On VulkanMod the render call must sit between beginFrame and endFrame; on OpenGL only
        // the render call runs.
        if (VULKAN) Renderer.beginFrame();
        mc.field_1773.method_3188(partialTick, 0L, new class_4587());
        if (VULKAN) Renderer.endFrame();
    }

    /** Prints the frame's draws and reads back the quads that each owner's (private) renderer computed. */
    static void show(String title, Class<?>... owners) throws Exception {
        say("-- " + title + (VULKAN ? " (Vulkan draws, vertices: " + Renderer.draws.stream().map(d -> d.vertexCount()).toList() + ")" : ""));
        for (Class<?> owner : owners) {
            String name = owner == VanillaGpuParticles.class ? "vanilla" : "ParticleStorm";
            // renderer is a static field, so no instance is passed.
            var renderer = (IParticleRenderer) field(owner, null, "renderer");
            ParticleLayout layout = renderer == null ? null : renderer.awaitCompute();
            if (layout == null) {
                say(name + ": nothing computed on the GPU");
                continue;
            }
            ByteBuffer out;
            // On OpenGL the output is copied into a new direct buffer of totalCount * 112 bytes
            // (for example, 5 particles give 560 bytes). On Vulkan the mapped memory is wrapped at
            // its full size.
            if (renderer instanceof GlTfParticleRenderer<?>) {
                // Binds the output to GL_ARRAY_BUFFER, which changes that binding for whatever
                // draws next.
                glBindBuffer(GL_ARRAY_BUFFER, (int) field(GlTfParticleRenderer.class, renderer, "outputBuffer"));
                glGetBufferSubData(GL_ARRAY_BUFFER, 0, out = BufferUtils.createByteBuffer(layout.totalCount() * 112));
            } else {
                var buffer = (MappedBuffer) field(renderer.getClass(), renderer, "output");
                out = MemoryUtil.memByteBuffer(buffer.ptr, (int) buffer.size);
            }
            say(name + ": " + layout.totalCount() + " particles computed on the GPU");
            layout.slices().forEach((key, slice) -> {
                // With Immersive Portals only the rendered level's slices are computed.
                if (key instanceof ImmPtlRenderKey k && k.level() != class_310.method_1551().field_1687) return;
                say("  layer " + slice.layer() + ": " + slice.count() + " quads from " + slice.offset());
                // At most two quads per slice are printed. Quad q starts at byte q * 112, so a
                // slice at offset 3 prints the quads at bytes 336 and 448.
                for (int q = slice.offset(); q < slice.offset() + Math.min(slice.count(), 2); q++) quad(out, q * 112);
            });
        }
    }

    /** A quad: four vertices of 28 bytes (position, UV, RGBA colour, block/sky light). */
    static void quad(ByteBuffer out, int at) {
        String line = "    camera-relative corners";
        // Four steps of 28 bytes cover the 112-byte quad, and each step reads the three position
        // floats at 0, 4 and 8.
        for (int v = at; v < at + 112; v += 28) line += " (%.2f %.2f %.2f)".formatted(out.getFloat(v), out.getFloat(v + 4), out.getFloat(v + 8));
        // Colour and light come from the first vertex only, at bytes 20 to 27. The & 0xFF turns
        // each signed byte into 0..255.
        say(line + "; RGBA %d %d %d %d; light block %d sky %d".formatted(out.get(at + 20) & 0xFF, out.get(at + 21) & 0xFF,
                out.get(at + 22) & 0xFF, out.get(at + 23) & 0xFF, out.getShort(at + 24), out.getShort(at + 26)));
    }

    static boolean loaded(String id) {
        return FabricLoader.getInstance().isModLoaded(id);
    }

    static void say(String line) {
        System.out.println(line);
    }

    /**
     * getDeclaredField finds only fields declared by owner itself, which is why outputBuffer is
     * looked up on GlTfParticleRenderer and output on the renderer's own class. A null instance
     * reads a static field.
     */
    static Object field(Class<?> owner, Object instance, String name) throws Exception {
        var field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(instance);
    }
}
