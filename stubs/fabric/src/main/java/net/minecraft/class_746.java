// Stand-in for Minecraft's LocalPlayer (class_746): an entity.
package net.minecraft;

public class class_746 extends class_1297 {
}
