// Stand-in for VulkanMod's VRenderSystem: the render state the Vulkan backend keeps; only face culling is read.
package net.vulkanmod.vulkan;

public class VRenderSystem {
    public static boolean cull = true;
}
