// Stand-in for VulkanMod's VRenderSystem: only face culling is read.
package net.vulkanmod.vulkan;

public class VRenderSystem {
    public static boolean cull = true;
}
