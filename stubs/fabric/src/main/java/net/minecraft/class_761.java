// Stand-in for Minecraft's LevelRenderer (class_761): the packed light of a position.
package net.minecraft;

public class class_761 {
    public static int method_23794(class_1920 level, class_2338 pos) {
        // This stub has no full-bright case for emissive blocks, unlike Minecraft.
        int sky = level.method_8314(class_1944.field_9284, pos);
        int block = Math.max(level.method_8314(class_1944.field_9282, pos), level.method_8320(pos).method_26213());
        return sky << 20 | block << 4;
    }
}
