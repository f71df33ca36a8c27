// Stand-in for Minecraft's ClipContext (class_3959): the ray's ends and its fluid mode (NONE or ANY).
package net.minecraft;

public class class_3959 {
    private final class_243 from;
    private final class_243 to;
    public final class_242 field_17554;

    /**
     * Block mode and entity are not stored, though Minecraft keeps both.
     */
    public class_3959(class_243 from, class_243 to, class_3960 block, class_242 fluid, class_1297 entity) {
        this.from = from;
        this.to = to;
        this.field_17554 = fluid;
    }

    public class_243 method_17750() {
        return from;
    }

    public class_243 method_17747() {
        return to;
    }

    public enum class_3960 {
        // COLLIDER
        field_17558
    }

    public enum class_242 {
        // NONE
        field_1348,
        // ANY
        field_1347
    }
}
