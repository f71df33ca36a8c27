// Stand-in for Minecraft's VertexConsumer (class_4588): the vertex calls a particle quad makes.
package net.minecraft;

/**
 * Declares no overlay or normal calls, which Minecraft's VertexConsumer has.
 */
public interface class_4588 {
    class_4588 method_22912(double x, double y, double z);

    class_4588 method_1336(int r, int g, int b, int a);

    class_4588 method_22913(float u, float v);

    class_4588 method_22921(int u, int v);

    void method_1344();

    default class_4588 method_22915(float r, float g, float b, float a) {
        return method_1336((int) (r * 255.0F), (int) (g * 255.0F), (int) (b * 255.0F), (int) (a * 255.0F));
    }

    default class_4588 method_22916(int packedLight) {
        return method_22921(packedLight & 0xFFFF, packedLight >> 16 & 0xFFFF);
    }
}
