// Stand-in for Minecraft's NarratableEntry (class_6379): a type only.
package net.minecraft;

public interface class_6379 {
}
