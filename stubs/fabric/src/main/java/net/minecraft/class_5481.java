// Stand-in for Minecraft's FormattedCharSequence (class_5481): here just the text, in visual order.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    String text();
}
