// Stand-in for Minecraft's Shapes (class_259): the empty and full-cube shapes, and face occlusion between them.
package net.minecraft;

import java.util.List;

public final class class_259 {
    private static final class_265 EMPTY = new class_265(List.of());
    private static final class_265 BLOCK = new class_265(List.of(new class_238(0, 0, 0, 1, 1, 1)));

    private class_259() {
    }

    public static class_265 method_1073() {
        return EMPTY;
    }

    public static class_265 method_1077() {
        return BLOCK;
    }

    // With only empty and full-cube shapes, two faces occlude as soon as either is full.
    public static boolean method_20713(class_265 a, class_265 b) {
        return !a.method_1110() || !b.method_1110();
    }
}
