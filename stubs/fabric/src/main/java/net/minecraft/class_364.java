// Stand-in for Minecraft's GuiEventListener (class_364): a type only.
package net.minecraft;

public interface class_364 {
}
