/*
 * Runs the same scripted client session for the NeoForge build and prints the GPU results. Unlike
 * the Fabric run, ParticleStorm particles go into MolangParticleEngine, which main ticks after
 * each vanilla tick and frame renders after each level render. There is no coloured light or block
 * change. main sets up the level, sparks and an optional nether, runs three ticks of two frames
 * each plus one more frame, and then calls show. show reads each owner's private static renderer
 * by reflection and prints the first quads of each slice through quad. The debug screen, a config
 * row with its button and the close of the game follow.
 */
package example;

import static org.lwjgl.opengl.GL15C.*;

import com.mojang.blaze3d.vertex.PoseStack;
import java.nio.ByteBuffer;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.cloth_config.ButtonListEntry;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals.ImmPtlRenderKey;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm.ParticleStormCompat;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.*;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.GlTfParticleRenderer;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.LoadingModList;
import net.vulkanmod.vulkan.Renderer;
import net.vulkanmod.vulkan.memory.MappedBuffer;
import org.lwjgl.BufferUtils;
import org.lwjgl.system.MemoryUtil;
import org.mesdag.particlestorm.particle.*;

/** Plays Minecraft's part for the NeoForge build and prints what the mod computed. */
public final class NeoForgeExample {
    /**
     * Both flags are read once when the class initialises; main and frame branch on them for the
     * whole run.
     */
    static final boolean VULKAN = loaded("vulkanmod"), PARTICLE_STORM = loaded("particlestorm");

    /** A vanilla particle: a quarter of the sheet, opaque, still. */
    static final class Spark extends TextureSheetParticle {
        Spark(ClientLevel level, double x, double y, double z) {
            super(level, x, y, z);
            quadSize = 0.25F;
            hasPhysics = false;
            setLifetime(100);
            setSprite(new TextureAtlasSprite(0, 0.5F, 0, 0.5F));
        }

        @Override
        public ParticleRenderType getRenderType() {
            return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
        }
    }

    public static void main(String[] args) throws Exception {
        say("Backend: " + (VULKAN ? "Vulkan (VulkanMod)" : "OpenGL") + "; mods: particlestorm=" + PARTICLE_STORM
                + " immersive_portals=" + loaded("immersive_portals"));
        Minecraft mc = new Minecraft(); // opens the GLFW window
        ClientLevel overworld = new ClientLevel();
        mc.setLevel(overworld);
        Camera camera = mc.gameRenderer.getMainCamera();
        camera.setPosition(new Vec3(0.5, 65, 0.5));
        camera.setRotation(0, 0); // facing +z
        // Only these sparks and the nether spark go into the vanilla engine; ParticleStorm
        // particles never do in this run.
        mc.particleEngine.add(new Spark(overworld, 2.5, 65.5, 4.5));
        mc.particleEngine.add(new Spark(overworld, -3.5, 66, 6));
        if (PARTICLE_STORM) { // its NeoForge build keeps its particles in its own engine
            ParticleEmitter emitter = new ParticleEmitter(new EmitterPreset(), false);
            MolangParticleEngine.INSTANCE.addEmitter(emitter);
            for (int i = 0; i < 3; i++) {
                // These particles use the translucent sheet type while the sparks use the opaque
                // one, so the two kinds end up on different layers.
                var p = new MolangParticleInstance(overworld, i - 1.5, 65 + i * 0.5, 5, emitter, ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT);
                p.setBillboardSize(0.5F, 0.5F);
                p.setLifetime(100);
                // Because they are added here rather than to mc.particleEngine, only the tick and
                // render calls on MolangParticleEngine below move and draw them.
                MolangParticleEngine.INSTANCE.add(p);
            }
        }
        ClientLevel nether = loaded("immersive_portals") ? new ClientLevel(new DimensionType(0.1F)) : null;
        if (nether != null) mc.particleEngine.add(new Spark(nether, 10.5, 40.5, 12.5)); // behind a portal
        for (int tick = 0; tick < 3; tick++) {
            // The vanilla tick runs before ParticleStorm's tick, and both finish before the two
            // frames at partial ticks 0 and 0.5.
            mc.tick();
            if (PARTICLE_STORM) MolangParticleEngine.INSTANCE.tick(mc, mc.player);
            frame(mc, 0);
            frame(mc, 0.5F);
        }
        // The frame after the loop is the one whose compute show reads back through awaitCompute.
        frame(mc, 0.5F);
        show("frame, overworld", VanillaGpuParticles.class, ParticleStormCompat.class);
        if (nether != null) {
            // show keeps only the slices whose ImmPtlRenderKey level matches
            // Minecraft.getInstance().level. The camera is moved to 4 blocks in front of the
            // nether spark along +z, and the overworld is restored afterwards.
            mc.level = nether;
            camera.setPosition(new Vec3(10.5, 40, 8.5));
            frame(mc, 0.5F);
            show("frame through the portal, nether", VanillaGpuParticles.class);
            mc.level = overworld;
        }
        say("-- debug screen");
        new DebugScreenOverlay().getGameInformation().forEach(line -> say("  " + line));
        say("-- config row");
        var entry = new ButtonListEntry(Component.literal("Particle shaders"), Component.literal("Reload"),
                () -> say("  button pressed: callback ran"));
        GuiGraphics graphics = new GuiGraphics();
        // With x 10 and width 300, the button should sit flush right at 10 + 300 - 150 = 160 and
        // at y 20.
        entry.render(graphics, 0, 20, 10, 300, 24, 0, 0, false, 0);
        Button button = entry.children().get(0);
        say("  label " + graphics.drawn.get(0) + ", button at x=" + button.getX() + " y=" + button.getY()
                + " active=" + button.active + ", narration \"" + button.createNarrationMessage().getString() + "\"");
        // Runs the Runnable given to the entry, which prints the callback line.
        button.onPress();
        mc.close();
        say("Game closed.");
    }

    /** The game renderer draws the level's particles, then ParticleStorm its own. */
    static void frame(Minecraft mc, float partialTick) {
        if (VULKAN) Renderer.beginFrame();
        mc.gameRenderer.renderLevel(partialTick, 0L, new PoseStack());
        // Runs after renderLevel and inside the Vulkan begin/end pair, so ParticleStorm's quads
        // belong to the same frame. The first argument is passed as null.
        if (PARTICLE_STORM) MolangParticleEngine.INSTANCE.renderParticles(null, mc.gameRenderer.getMainCamera(), partialTick);
        if (VULKAN) Renderer.endFrame();
    }

    /** Prints the frame's draws and reads back the quads that each owner's (private) renderer computed. */
    static void show(String title, Class<?>... owners) throws Exception {
        say("-- " + title + (VULKAN ? " (Vulkan draws, vertices: " + Renderer.draws.stream().map(d -> d.vertexCount()).toList() + ")" : ""));
        for (Class<?> owner : owners) {
            String name = owner == VanillaGpuParticles.class ? "vanilla" : "ParticleStorm";
            // renderer is static on each owner, hence the null instance; if an owner never created
            // one, the result is null and is reported as nothing computed.
            var renderer = (IParticleRenderer) field(owner, null, "renderer");
            ParticleLayout layout = renderer == null ? null : renderer.awaitCompute();
            if (layout == null) {
                say(name + ": nothing computed on the GPU");
                continue;
            }
            ByteBuffer out;
            // On OpenGL the output buffer is copied back with glGetBufferSubData into totalCount *
            // 112 bytes, for example 3 particles give 336 bytes. On Vulkan the mapped memory is
            // wrapped at its full size.
            if (renderer instanceof GlTfParticleRenderer<?>) {
                glBindBuffer(GL_ARRAY_BUFFER, (int) field(GlTfParticleRenderer.class, renderer, "outputBuffer"));
                glGetBufferSubData(GL_ARRAY_BUFFER, 0, out = BufferUtils.createByteBuffer(layout.totalCount() * 112));
            } else {
                var buffer = (MappedBuffer) field(renderer.getClass(), renderer, "output");
                out = MemoryUtil.memByteBuffer(buffer.ptr, (int) buffer.size);
            }
            say(name + ": " + layout.totalCount() + " particles computed on the GPU");
            layout.slices().forEach((key, slice) -> {
                // With Immersive Portals only the rendered level's slices are computed.
                if (key instanceof ImmPtlRenderKey k && k.level() != Minecraft.getInstance().level) return;
                say("  layer " + slice.layer() + ": " + slice.count() + " quads from " + slice.offset());
                // Prints the first two quads of each slice at most; quad q starts at byte q * 112,
                // so offset 2 reads bytes 224 and 336.
                for (int q = slice.offset(); q < slice.offset() + Math.min(slice.count(), 2); q++) quad(out, q * 112);
            });
        }
    }

    /** A quad: four vertices of 28 bytes (position, UV, RGBA colour, block/sky light). */
    static void quad(ByteBuffer out, int at) {
        String line = "    camera-relative corners";
        // The loop visits the four 28-byte vertices and reads each one's position floats at 0, 4
        // and 8.
        for (int v = at; v < at + 112; v += 28) line += " (%.2f %.2f %.2f)".formatted(out.getFloat(v), out.getFloat(v + 4), out.getFloat(v + 8));
        // RGBA and light are taken from the first vertex only; & 0xFF maps each signed byte to
        // 0..255.
        say(line + "; RGBA %d %d %d %d; light block %d sky %d".formatted(out.get(at + 20) & 0xFF, out.get(at + 21) & 0xFF,
                out.get(at + 22) & 0xFF, out.get(at + 23) & 0xFF, out.getShort(at + 24), out.getShort(at + 26)));
    }

    static boolean loaded(String id) {
        // A mod counts as loaded when the loading list has a mod file for the id.
        return LoadingModList.get().getModFileById(id) != null;
    }

    static void say(String line) {
        System.out.println(line);
    }

    static Object field(Class<?> owner, Object instance, String name) throws Exception {
        // getDeclaredField does not search superclasses, so callers pass the class that declares
        // the field, not always the runtime class.
        var field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(instance);
    }
}
