// Stand-in for Minecraft's RenderSystem: the current shader, and cull on/off as real GL calls.
package com.mojang.blaze3d.systems;

import java.util.function.Supplier;

import net.minecraft.class_5944;

import org.lwjgl.opengl.GL11C;

public final class RenderSystem {
    private static volatile class_5944 shader;

    private RenderSystem() {
    }

    public static void setShader(Supplier<class_5944> supplier) {
        // Runs the supplier at once on any thread; Minecraft queues off-thread calls.
        shader = supplier.get();
    }

    public static class_5944 getShader() {
        return shader;
    }

    public static void enableCull() {
        GL11C.glEnable(GL11C.GL_CULL_FACE);
    }

    public static void disableCull() {
        GL11C.glDisable(GL11C.GL_CULL_FACE);
    }
}
