// Stand-in for Minecraft's BlockEntity (class_2586): a type only; the stand-in level holds none.
package net.minecraft;

public class class_2586 {
}
