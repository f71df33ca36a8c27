// Stand-in for Minecraft's DefaultVertexFormat (class_290): the particle format (position, uv, color, light).
package net.minecraft;

public final class class_290 {
    public static final class_293 field_1584 = new class_293(
            new class_296(0, class_296.class_297.field_1623, class_296.class_298.field_1633, 3),
            new class_296(0, class_296.class_297.field_1623, class_296.class_298.field_1636, 2),
            new class_296(0, class_296.class_297.field_1624, class_296.class_298.field_1632, 4),
            new class_296(2, class_296.class_297.field_1625, class_296.class_298.field_1636, 2));

    private class_290() {
    }
}
