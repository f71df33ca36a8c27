// Stand-in for Minecraft's DefaultVertexFormat (class_290): the particle format.
package net.minecraft;

public final class class_290 {
    /**
     * Carries no elements, unlike Minecraft's particle format.
     */
    public static final class_293 field_1584 = new class_293();

    private class_290() {
    }
}
