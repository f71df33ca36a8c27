// Stand-in for Minecraft's TextureManager (class_1060): a type only.
package net.minecraft;

public class class_1060 {
}
