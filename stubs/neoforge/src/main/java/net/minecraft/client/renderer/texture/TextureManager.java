// Stand-in for Minecraft's TextureManager: a type only.
package net.minecraft.client.renderer.texture;

public class TextureManager {
}
