// Stand-in for Minecraft's RenderSystem: the current shader, and cull on/off as real GL calls.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.client.renderer.ShaderInstance;

import org.lwjgl.opengl.GL11C;

public final class RenderSystem {
    private static volatile ShaderInstance shader;

    /**
     * Applied at once on any thread; Minecraft queues this call when it comes from off the render
     * thread.
     */
    public static void setShader(Supplier<ShaderInstance> supplier) {
        shader = supplier.get();
    }

    public static ShaderInstance getShader() {
        return shader;
    }

    public static void enableCull() {
        GL11C.glEnable(GL11C.GL_CULL_FACE);
    }

    public static void disableCull() {
        GL11C.glDisable(GL11C.GL_CULL_FACE);
    }
}
