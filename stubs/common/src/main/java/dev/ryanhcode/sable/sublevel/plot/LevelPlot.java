// Stand-in for Sable's LevelPlot: where a sub-level's blocks are; bounds null while not loaded.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.companion.math.BoundingBox3ic;

import org.jetbrains.annotations.Nullable;

public class LevelPlot {
    @Nullable
    private final BoundingBox3ic bounds;

    public LevelPlot(@Nullable BoundingBox3ic bounds) {
        this.bounds = bounds;
    }

    @Nullable
    public BoundingBox3ic getBoundingBox() {
        return this.bounds;
    }
}
