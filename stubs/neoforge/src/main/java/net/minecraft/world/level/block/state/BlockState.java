// Stand-in for Minecraft's BlockState: the stand-in level holds only air, which gives no light.
package net.minecraft.world.level.block.state;

public class BlockState {
    public int getLightEmission() {
        return 0;
    }
}
