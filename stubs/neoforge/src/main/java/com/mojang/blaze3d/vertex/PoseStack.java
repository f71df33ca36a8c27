// Stand-in for Minecraft's PoseStack: a type only.
package com.mojang.blaze3d.vertex;

/**
 * Holds no poses, unlike Minecraft's, which keeps a stack of matrices.
 */
public class PoseStack {
}
