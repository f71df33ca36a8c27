// Stand-in for Minecraft's Block: a name and one default state carrying the properties the light
// and collision queries read.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public class Block {
    private final String name;
    private final BlockState defaultState;

    public Block(String name, boolean air, boolean hasCollision, boolean canOcclude, int lightEmission, int lightBlock,
                      Fluid fluid) {
        this.name = name;
        this.defaultState = new BlockState(this, air, hasCollision, canOcclude, lightEmission, lightBlock, fluid);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    @Override
    public String toString() {
        return name;
    }
}
