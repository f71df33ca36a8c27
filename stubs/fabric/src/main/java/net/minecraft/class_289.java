// Stand-in for Minecraft's Tesselator (class_289): one shared builder; end finishes it without drawing.
package net.minecraft;

public class class_289 {
    private static final class_289 INSTANCE = new class_289();
    private final class_287 builder = new class_287(0x200000);

    public static class_289 method_1348() {
        return INSTANCE;
    }

    public class_287 method_1349() {
        return builder;
    }

    public void method_1350() {
        builder.method_1326();
    }
}
