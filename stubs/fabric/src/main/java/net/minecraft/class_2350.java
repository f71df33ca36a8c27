// Stand-in for Minecraft's Direction (class_2350): the six faces with their opposite and unit normal.
package net.minecraft;

public enum class_2350 {
    field_11033("down", 0, -1, 0),
    field_11036("up", 0, 1, 0),
    field_11043("north", 0, 0, -1),
    field_11035("south", 0, 0, 1),
    field_11039("west", -1, 0, 0),
    field_11034("east", 1, 0, 0);

    private final String name;
    private final class_2382 normal;

    class_2350(String name, int x, int y, int z) {
        this.name = name;
        this.normal = new class_2382(x, y, z);
    }

    public class_2350 method_10153() {
        return values()[ordinal() ^ 1];
    }

    public class_2382 method_10163() {
        return normal;
    }

    public int method_10148() {
        return normal.method_10263();
    }

    public int method_10164() {
        return normal.method_10264();
    }

    public int method_10165() {
        return normal.method_10260();
    }

    @Override
    public String toString() {
        return name;
    }
}
