// Stand-in for Minecraft's BlockGetter: a type only, its members are in BlockAndTintGetter.
package net.minecraft.world.level;

public interface BlockGetter {
}
