/*
 * Checks that a LevelPlot constructed with null returns the very BoundingBox3i.EMPTY instance from
 * getBoundingBox, compared by identity.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.compat.sable;

import static org.junit.jupiter.api.Assertions.assertSame;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import org.junit.jupiter.api.Test;

class SableLevelPlotTest {
    @Test
    void unloadedPlotReadsAsTheEmptyBox() {
        // Through the woven MixinLevelPlot.
        assertSame(BoundingBox3i.EMPTY, new LevelPlot(null).getBoundingBox());
    }
}
