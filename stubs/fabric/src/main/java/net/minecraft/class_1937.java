// Stand-in for Minecraft's Level (class_1937): dimension type, no thunder, all chunks loaded.
package net.minecraft;

public abstract class class_1937 implements class_1920 {
    private final class_2874 dimensionType;

    protected class_1937(class_2874 dimensionType) {
        this.dimensionType = dimensionType;
    }

    public class_2874 method_8597() {
        return dimensionType;
    }

    public boolean method_8546() {
        return false;
    }

    public boolean method_22340(class_2338 pos) {
        return true;
    }
}
