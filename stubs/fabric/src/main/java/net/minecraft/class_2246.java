// Stand-in for Minecraft's Blocks (class_2246): a few blocks with their real light and collision behaviour.
package net.minecraft;

public final class class_2246 {
    public static final class_2248 field_10124 = new class_2248("air", true, false, false, 0, 0, class_3612.field_15906);
    public static final class_2248 field_10340 = new class_2248("stone", false, true, true, 0, 15, class_3612.field_15906);
    public static final class_2248 field_10382 = new class_2248("water", false, false, false, 0, 1, class_3612.field_15910);

    private class_2246() {
    }
}
