// Stand-in for Minecraft's BlockEntity: a type only; the stand-in level holds none.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
