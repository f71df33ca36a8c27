// Stand-in for Minecraft's Level (class_1937): dimension type, thunder level and chunk queries (all chunks loaded).
package net.minecraft;

public abstract class class_1937 implements class_1920 {
    private final class_2874 dimensionType;
    private float thunderLevel;

    protected class_1937(class_2874 dimensionType) {
        this.dimensionType = dimensionType;
    }

    public class_2874 method_8597() {
        return dimensionType;
    }

    public boolean method_8546() {
        return thunderLevel > 0.9F;
    }

    public void method_8496(float thunderLevel) {
        this.thunderLevel = thunderLevel;
    }

    public boolean method_22340(class_2338 pos) {
        return true;
    }

    public boolean method_8477(class_2338 pos) {
        return !method_31606(pos) && method_22340(pos);
    }
}
