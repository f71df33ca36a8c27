// Stand-in for Minecraft's LightLayer: SKY and BLOCK.
package net.minecraft.world.level;

public enum LightLayer {
    SKY,
    BLOCK
}
