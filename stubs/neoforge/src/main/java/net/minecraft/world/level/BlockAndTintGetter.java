// Stand-in for Minecraft's BlockAndTintGetter (BlockGetter folded in): block states and light levels.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface BlockAndTintGetter extends BlockGetter {
    BlockState getBlockState(BlockPos pos);

    int getBrightness(LightLayer layer, BlockPos pos);
}
