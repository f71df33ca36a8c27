// Stand-in for Minecraft's DimensionType (class_2874): only the ambient light component.
package net.minecraft;

public record class_2874(float comp_656) {
}
