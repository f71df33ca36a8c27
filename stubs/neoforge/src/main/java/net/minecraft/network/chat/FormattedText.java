// Stand-in for Minecraft's FormattedText: text with its plain string.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
