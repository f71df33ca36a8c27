// Stand-in for Minecraft's GlStateManager: the one GL wrapper the code calls, as the real GL call.
package com.mojang.blaze3d.platform;

import org.lwjgl.opengl.GL20C;

public final class GlStateManager {
    /**
     * No render-thread assertion here, unlike Minecraft's, which asserts before the GL call.
     */
    public static void _enableVertexAttribArray(int index) {
        GL20C.glEnableVertexAttribArray(index);
    }
}
