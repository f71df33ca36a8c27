package example;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.cloth_config.ButtonListEntry;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals.ImmPtlRenderKey;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm.ParticleStormCompat;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleRenderer;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.ParticleLayout;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.VanillaGpuParticles;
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
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.LoadingModList;
import net.vulkanmod.vulkan.Renderer;
import net.vulkanmod.vulkan.memory.MappedBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL15C;
import org.lwjgl.system.MemoryUtil;
import org.mesdag.particlestorm.particle.EmitterPreset;
import org.mesdag.particlestorm.particle.MolangParticleEngine;
import org.mesdag.particlestorm.particle.MolangParticleInstance;
import org.mesdag.particlestorm.particle.ParticleEmitter;

/**
 * Plays Minecraft's part for the NeoForge build, under the loader stand-in: a client with a level and a camera,
 * vanilla and ParticleStorm particles, a few ticks and frames, then what the mod computed.
 */
public final class NeoForgeExample {
    static boolean loaded(String id) {
        return LoadingModList.get().getModFileById(id) != null;
    }

    /** A plain vanilla particle: a quarter of the sheet, opaque layer, no motion. */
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
        boolean vulkan = loaded("vulkanmod");
        boolean particleStorm = loaded("particlestorm");
        System.out.println("Backend: " + (vulkan ? "Vulkan (VulkanMod)" : "OpenGL") + "; mods: particlestorm="
                + particleStorm + " immersive_portals=" + loaded("immersive_portals"));
        Minecraft mc = new Minecraft(); // the GLFW window and its GL context
        ClientLevel overworld = new ClientLevel();
        mc.setLevel(overworld);
        Camera camera = mc.gameRenderer.getMainCamera();
        camera.setPosition(new Vec3(0.5, 65, 0.5));
        camera.setRotation(0, 0); // facing +z

        mc.particleEngine.register(ParticleTypes.SPLASH, (options, level, x, y, z, dx, dy, dz) -> new Spark(level, x, y, z));
        mc.particleEngine.createParticle(ParticleTypes.SPLASH, 2.5, 65.5, 4.5, 0, 0, 0);
        mc.particleEngine.createParticle(ParticleTypes.SPLASH, -3.5, 66, 6, 0, 0, 0);
        if (particleStorm) {
            // ParticleStorm's NeoForge build keeps its particles in its own engine.
            ParticleEmitter emitter = new ParticleEmitter(new EmitterPreset(), false);
            MolangParticleEngine.INSTANCE.addEmitter(emitter);
            for (int i = 0; i < 3; i++) {
                var p = new MolangParticleInstance(overworld, i - 1.5, 65 + i * 0.5, 5, emitter, ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT);
                p.setBillboardSize(0.5F, 0.5F);
                p.setLifetime(100);
                MolangParticleEngine.INSTANCE.add(p);
            }
        }
        ClientLevel nether = null;
        if (loaded("immersive_portals")) {
            // The other side of a portal: Immersive Portals keeps its particles in the same engine.
            nether = new ClientLevel(new DimensionType(0.1F));
            mc.particleEngine.add(new Spark(nether, 10.5, 40.5, 12.5));
        }

        for (int tick = 0; tick < 3; tick++) {
            mc.tick();
            if (particleStorm) MolangParticleEngine.INSTANCE.tick(mc, mc.player);
            for (float partialTick : new float[] {0, 0.5F}) frame(mc, partialTick, vulkan, particleStorm);
        }
        frame(mc, 0.5F, vulkan, particleStorm);
        System.out.println("-- frame, overworld" + draws(vulkan));
        print(VanillaGpuParticles.class, "vanilla");
        print(ParticleStormCompat.class, "ParticleStorm");
        if (nether != null) {
            // Through the portal: the level and camera of the other side are rendered in the same way.
            mc.level = nether;
            camera.setPosition(new Vec3(10.5, 40, 8.5));
            frame(mc, 0.5F, vulkan, particleStorm);
            System.out.println("-- frame through the portal, nether" + draws(vulkan));
            print(VanillaGpuParticles.class, "vanilla");
            mc.level = overworld;
            camera.setPosition(new Vec3(0.5, 65, 0.5));
        }
        System.out.println("-- debug screen");
        new DebugScreenOverlay().getGameInformation().forEach(line -> System.out.println("  " + line));

        System.out.println("-- config row");
        ButtonListEntry entry = new ButtonListEntry(Component.literal("Particle shaders"), Component.literal("Reload"),
                () -> System.out.println("  button pressed: callback ran"));
        GuiGraphics graphics = new GuiGraphics();
        entry.render(graphics, 0, 20, 10, 300, 24, 0, 0, false, 0);
        Button button = entry.children().get(0);
        System.out.println("  label " + graphics.drawn.get(0) + ", button at x=" + button.getX() + " y=" + button.getY()
                + " active=" + button.active + ", narration \"" + button.createNarrationMessage().getString() + "\"");
        button.onPress();
        mc.close();
        System.out.println("Game closed.");
    }

    /**
     * One frame: the game renderer draws the level's particles, then ParticleStorm draws its own (inside
     * VulkanMod's frame on Vulkan).
     */
    static void frame(Minecraft mc, float partialTick, boolean vulkan, boolean particleStorm) {
        if (vulkan) Renderer.beginFrame();
        mc.gameRenderer.renderLevel(partialTick);
        if (particleStorm) MolangParticleEngine.INSTANCE.renderParticles(null, mc.gameRenderer.getMainCamera(), partialTick);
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
            if (key instanceof ImmPtlRenderKey k && k.level() != Minecraft.getInstance().level) return;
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
