// Stand-in for Minecraft's AbstractWidget (class_339): bounds, message, active flag.
// createNarrationMessage (method_25360) is public here so tests can read it.
package net.minecraft;

public abstract class class_339 implements class_4068, class_364, class_6379 {
    private int field_22760;
    private int field_22761;
    protected int field_22758;
    private class_2561 field_22756; // message
    public boolean field_22763 = true; // active

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.field_22760 = x;
        this.field_22761 = y;
        this.field_22758 = width;
        this.field_22756 = message;
    }

    /**
     * Empty; Minecraft's render updates hover state and draws the widget.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
    }

    /**
     * Appends plain " button", where Minecraft builds a translatable narration.
     */
    public class_5250 method_25360() {
        return class_2561.method_43470(field_22756.getString() + " button");
    }

    public int method_46426() {
        return field_22760;
    }

    public int method_46427() {
        return field_22761;
    }

    public void method_46421(int x) {
        this.field_22760 = x;
    }

    public void method_46419(int y) {
        this.field_22761 = y;
    }

    public int method_25368() {
        return field_22758;
    }
}
