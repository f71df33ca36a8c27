// Stand-in for Minecraft's ClientLevel: block states and light values are kept in plain maps that
// tests fill (setBlockAndUpdate, setLight); unset blocks are air, unset light is sky 15 / block 0.
// Fluid states come from the block states (place the water block, Blocks.WATER). Build height -64..320.
package net.minecraft.client.multiplayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FluidState;

public class ClientLevel extends Level {
    private final Map<Long, BlockState> blocks = new ConcurrentHashMap<>();
    private final Map<Long, Integer> skyLight = new ConcurrentHashMap<>();
    private final Map<Long, Integer> blockLight = new ConcurrentHashMap<>();
    private float skyDarken = 1.0F;
    private int skyFlashTime;

    public ClientLevel() {
        this(new DimensionType(0.0F));
    }

    public ClientLevel(DimensionType dimensionType) {
        super(dimensionType);
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos.asLong());
        return state != null ? state : Blocks.AIR.defaultBlockState();
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        if (state.isAir()) {
            blocks.remove(pos.asLong());
        } else {
            blocks.put(pos.asLong(), state);
        }
        return true;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return null;
    }

    @Override
    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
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

    @Override
    public int getHeight() {
        return 384;
    }

    @Override
    public int getMinBuildHeight() {
        return -64;
    }

    public float getSkyDarken(float partialTick) {
        return skyDarken;
    }

    public void setSkyDarken(float skyDarken) {
        this.skyDarken = skyDarken;
    }

    public int getSkyFlashTime() {
        return skyFlashTime;
    }

    public void setSkyFlashTime(int skyFlashTime) {
        this.skyFlashTime = skyFlashTime;
    }
}
