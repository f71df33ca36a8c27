package neoforge.fun.qu_an.minecraft.asyncparticles.client.compat;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import java.util.Arrays;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Tag;
import org.junit.jupiter.api.Test;

/** Runs in the surefire execution that leaves ParticleStorm and Sable out of the mod list. */
@Tag("without-mods")
class CompatWithoutModsTest {
    @Test
    void compatMixinsOfLeftOutModsAreNotApplied() {
        assertNull(new LevelPlot(null).getBoundingBox());
        assertTrue(Arrays.stream(Minecraft.class.getDeclaredMethods()).noneMatch(m -> m.getName().contains("releaseRenderer")));
        new Minecraft().close();
    }
}
