// Stand-in for Minecraft's ClientLevel: all air; light values kept in plain maps that tests fill
// (setLight); unset light is sky 15 / block 0.
package net.minecraft.client.multiplayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;

public class ClientLevel implements BlockAndTintGetter {
    private static final BlockState AIR = new BlockState();
    private final Map<Long, Integer> skyLight = new ConcurrentHashMap<>();
    private final Map<Long, Integer> blockLight = new ConcurrentHashMap<>();

    public ClientLevel() {
    }

    // The dimension type is not read here.
    public ClientLevel(DimensionType dimensionType) {
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return AIR;
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        Integer value = (layer == LightLayer.SKY ? skyLight : blockLight).get(pos.asLong());
        return value != null ? value : layer == LightLayer.SKY ? 15 : 0;
    }

    // Stand-in setter for a light value at one position.
    public void setLight(LightLayer layer, BlockPos pos, int value) {
        (layer == LightLayer.SKY ? skyLight : blockLight).put(pos.asLong(), value);
    }
}
