// Stand-in for Minecraft's FormattedText (class_5348): text with its plain string.
package net.minecraft;

public interface class_5348 {
    String getString();
}
