// Stand-in for Minecraft's Blocks: a few blocks with their real light and collision behaviour.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = new Block("air", true, false, false, 0, 0, Fluids.EMPTY);
    public static final Block STONE = new Block("stone", false, true, true, 0, 15, Fluids.EMPTY);
    public static final Block GLASS = new Block("glass", false, true, false, 0, 0, Fluids.EMPTY);
    public static final Block GLOWSTONE = new Block("glowstone", false, true, true, 15, 15, Fluids.EMPTY);
    public static final Block WATER = new Block("water", false, false, false, 0, 1, Fluids.WATER);

    private Blocks() {
    }
}
