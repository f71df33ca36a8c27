/*
 * Checks the client while the compat targets are left out. The first test expects LevelPlot's
 * bounding box to stay null and Minecraft to declare no method with releaseRenderer in its name.
 * The second renders an opaque particle, changes level, renders again and closes the game,
 * inspecting VanillaGpuParticles' static renderer and its GL buffer through reflection.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.compat;

import static org.junit.jupiter.api.Assertions.*;

import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.util.Arrays;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.VanillaGpuParticles;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.GlTfParticleRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL15C;

/** Runs in the surefire execution that leaves ParticleStorm, Sable and Immersive Portals out of the mod list. */
@Tag("without-mods")
class CompatWithoutModsTest {
    @Test
    void compatMixinsOfLeftOutModsAreNotApplied() {
        // Null is what the plot itself gives here; SableLevelPlotTest expects BoundingBox3i.EMPTY
        // from the same call.
        assertNull(new LevelPlot(null).getBoundingBox());
        // Scans only Minecraft's own declared methods, so any method whose name contains
        // releaseRenderer, however it was added, fails the test.
        assertTrue(Arrays.stream(Minecraft.class.getDeclaredMethods()).noneMatch(m -> m.getName().contains("releaseRenderer")));
        new Minecraft().close();
    }

    @Test
    void levelChangeDropsTheVanillaGpuOutputAndGameCloseFreesIt() throws ReflectiveOperationException {
        Minecraft mc = new Minecraft();
        mc.setLevel(new ClientLevel());
        // One opaque sheet particle gives the tick something to send to the GPU, so awaitCompute
        // below has output.
        mc.particleEngine.add(new TextureSheetParticle(mc.level, 1, 2, 3) {
            @Override
            public ParticleRenderType getRenderType() {
                return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
            }
        });
        mc.tick();
        mc.gameRenderer.renderLevel(0.5F, 0L, new PoseStack());
        Field field = VanillaGpuParticles.class.getDeclaredField("renderer");
        field.setAccessible(true);
        // The renderer is held statically; keeping this reference lets the test check the same
        // instance after the level change and after close.
        var renderer = (GlTfParticleRenderer<?>) field.get(null);
        assertNotNull(renderer.awaitCompute());
        // A frame in the new level before its first tick computes, and so draws, nothing of the old one.
        mc.setLevel(new ClientLevel());
        // renderLevel runs with no tick in between, and awaitCompute must then be null rather than
        // the old level's result.
        mc.gameRenderer.renderLevel(0.5F, 0L, new PoseStack());
        assertNull(renderer.awaitCompute());
        // The GL buffer name is read before close, because after close it can only be checked
        // through glIsBuffer, which returns false once the name is deleted.
        Field output = GlTfParticleRenderer.class.getDeclaredField("outputBuffer");
        output.setAccessible(true);
        int buffer = output.getInt(renderer);
        mc.close();
        assertFalse(GL15C.glIsBuffer(buffer));
        assertNull(field.get(null));
    }
}
