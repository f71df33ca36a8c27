// Stand-in for Minecraft's FormattedCharSequence: here just the text, in visual order.
package net.minecraft.util;

@FunctionalInterface
public interface FormattedCharSequence {
    String text();
}
