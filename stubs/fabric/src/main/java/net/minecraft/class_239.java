// Stand-in for Minecraft's HitResult (class_239): location and hit type.
package net.minecraft;

public abstract class class_239 {
    protected final class_243 field_1329;

    protected class_239(class_243 location) {
        this.field_1329 = location;
    }

    public class_243 method_17784() {
        return field_1329;
    }

    public abstract class_240 method_17783();

    /**
     * Only BLOCK here; Minecraft also has MISS and ENTITY.
     */
    public enum class_240 {
        // BLOCK
        field_1332
    }
}
