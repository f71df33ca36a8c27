// Stand-in for Minecraft's DimensionType: only the ambient light component.
package net.minecraft.world.level.dimension;

public record DimensionType(float ambientLight) {
}
