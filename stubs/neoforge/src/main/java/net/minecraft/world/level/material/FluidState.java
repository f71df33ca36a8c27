// Stand-in for Minecraft's FluidState: its fluid, emptiness and the block it stands for.
package net.minecraft.world.level.material;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }

    public boolean is(Fluid fluid) {
        return this.fluid == fluid;
    }

    public BlockState createLegacyBlock() {
        return (fluid == Fluids.WATER ? Blocks.WATER : Blocks.AIR).defaultBlockState();
    }
}
