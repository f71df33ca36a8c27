/*
 * Tests the Fabric build with ParticleStorm, Sable and Immersive Portals absent from the mod list.
 * The tests check that no compat mixin for those mods changes their classes, and that
 * ParticleStorm particles keep their own CPU render. The last test follows the vanilla GPU
 * renderer's output across a level change and its release when the game closes. Each test opens
 * and closes its own client.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.compat;

import static org.junit.jupiter.api.Assertions.*;

import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.VanillaGpuParticles;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.GlTfParticleRenderer;

import java.lang.reflect.Field;
import java.util.Arrays;

import net.minecraft.class_310;
import net.minecraft.class_3999;
import net.minecraft.class_4003;
import net.minecraft.class_4587;
import net.minecraft.class_638;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;
import org.lwjgl.opengl.GL15C;
import org.mesdag.particlestorm.particle.MolangParticleInstance;

/** Runs in the surefire execution that leaves ParticleStorm, Sable and Immersive Portals out of the mod list. */
@Tag("without-mods")
class CompatWithoutModsTest {
    @Test
    void compatMixinsOfLeftOutModsAreNotApplied() {
        // A null bounding box and no method whose name contains releaseRenderer on class_310 show
        // that neither compat mixin was applied. Opening and closing a client checks that startup
        // and close still work without them.
        assertNull(new LevelPlot(null).getBoundingBox());
        assertTrue(Arrays.stream(class_310.class.getDeclaredMethods()).noneMatch(m -> m.getName().contains("releaseRenderer")));
        new class_310().close();
    }

    // Without its compat a ParticleStorm particle in the vanilla engine is drawn by its own render,
    // which asks for its light once a draw.
    @Test
    void particleStormParticlesKeepTheirOwnRender() {
        class_310 mc = new class_310();
        mc.method_1481(new class_638());
        int[] drawn = {0};
        mc.field_1713.method_3058(new MolangParticleInstance(mc.field_1687, 1, 2, 3, null, class_3999.field_17829) {
            @Override
            protected int method_3068(float partialTick) {
                // Counts every call made to method_3068 on this particle.
                drawn[0]++;
                return super.method_3068(partialTick);
            }
        });
        mc.method_1574();
        // The counter is reset after the tick so only calls made during the frame are counted;
        // exactly one is expected.
        drawn[0] = 0;
        mc.field_1773.method_3188(0.5F, 0L, new class_4587());
        assertEquals(1, drawn[0]);
        mc.close();
    }

    @Test
    void levelChangeDropsTheVanillaGpuOutputAndGameCloseFreesIt() throws ReflectiveOperationException {
        class_310 mc = new class_310();
        mc.method_1481(new class_638());
        mc.field_1713.method_3058(new class_4003(mc.field_1687, 1, 2, 3) {
            @Override
            public class_3999 method_18122() {
                return class_3999.field_17828;
            }
        });
        mc.method_1574();
        mc.field_1773.method_3188(0.5F, 0L, new class_4587());
        Field field = VanillaGpuParticles.class.getDeclaredField("renderer");
        field.setAccessible(true);
        var renderer = (GlTfParticleRenderer<?>) field.get(null);
        // The first frame after a tick in the original level produces a layout.
        assertNotNull(renderer.awaitCompute());
        // A frame in the new level before its first tick computes, and so draws, nothing of the old one.
        mc.method_1481(new class_638());
        mc.field_1773.method_3188(0.5F, 0L, new class_4587());
        assertNull(renderer.awaitCompute());
        Field output = GlTfParticleRenderer.class.getDeclaredField("outputBuffer");
        output.setAccessible(true);
        // The buffer id is read before close, because close clears the static renderer field,
        // which is checked next.
        int buffer = output.getInt(renderer);
        mc.close();
        // After close the GL name no longer names a buffer, and VanillaGpuParticles holds no
        // renderer.
        assertFalse(GL15C.glIsBuffer(buffer));
        assertNull(field.get(null));
    }
}
