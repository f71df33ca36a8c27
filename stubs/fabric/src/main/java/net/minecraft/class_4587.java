// Stand-in for Minecraft's PoseStack (class_4587): a type only.
package net.minecraft;

public class class_4587 {
}
