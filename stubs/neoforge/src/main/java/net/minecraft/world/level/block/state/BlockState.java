// Stand-in for Minecraft's BlockState: the properties of its block; collision shape is the full cube or empty.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final boolean air;
    private final boolean hasCollision;
    private final boolean canOcclude;
    private final int lightEmission;
    private final int lightBlock;
    private final Fluid fluid;

    public BlockState(Block block, boolean air, boolean hasCollision, boolean canOcclude, int lightEmission, int lightBlock,
                      Fluid fluid) {
        this.block = block;
        this.air = air;
        this.hasCollision = hasCollision;
        this.canOcclude = canOcclude;
        this.lightEmission = lightEmission;
        this.lightBlock = lightBlock;
        this.fluid = fluid;
    }

    public Block getBlock() {
        return block;
    }

    public boolean isAir() {
        return air;
    }

    public int getLightEmission() {
        return lightEmission;
    }

    public int getLightBlock(BlockGetter level, BlockPos pos) {
        return lightBlock;
    }

    public boolean canOcclude() {
        return canOcclude;
    }

    public FluidState getFluidState() {
        return fluid.defaultFluidState();
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return hasCollision ? Shapes.block() : Shapes.empty();
    }

    @Override
    public String toString() {
        return block.toString();
    }
}
