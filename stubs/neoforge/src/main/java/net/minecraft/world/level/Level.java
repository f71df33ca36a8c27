// Stand-in for Minecraft's Level: dimension type, thunder level and chunk queries (all chunks loaded).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.dimension.DimensionType;

public abstract class Level implements BlockAndTintGetter {
    private final DimensionType dimensionType;
    private float thunderLevel;

    protected Level(DimensionType dimensionType) {
        this.dimensionType = dimensionType;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public boolean isThundering() {
        return thunderLevel > 0.9F;
    }

    public void setThunderLevel(float thunderLevel) {
        this.thunderLevel = thunderLevel;
    }

    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    public boolean isLoaded(BlockPos pos) {
        return !isOutsideBuildHeight(pos) && hasChunkAt(pos);
    }
}
