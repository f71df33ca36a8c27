// Stand-in for Minecraft's BlockAndTintGetter (class_1920): a block getter that also answers light levels.
package net.minecraft;

public interface class_1920 extends class_1922 {
    int method_8314(class_1944 layer, class_2338 pos);
}
