// Stand-in for Minecraft's LightTexture (class_765): packed light coordinates (block << 4 | sky << 20).
package net.minecraft;

public class class_765 {
    public static int method_23687(int blockLight, int skyLight) {
        return blockLight << 4 | skyLight << 20;
    }
}
