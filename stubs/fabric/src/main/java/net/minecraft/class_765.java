// Stand-in for Minecraft's LightTexture (class_765): packed light coordinates (block << 4 | sky << 20).
package net.minecraft;

public class class_765 {
    public static final int field_32769 = 0xF000F0;

    public static int method_23687(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }

    public static int method_24186(int packed) {
        return (packed & 0xFFFF) >> 4;
    }

    public static int method_24187(int packed) {
        return packed >> 20 & 0xFFFF;
    }
}
