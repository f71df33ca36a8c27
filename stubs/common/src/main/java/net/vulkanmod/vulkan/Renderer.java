// Stand-in for VulkanMod's Renderer: one command buffer a frame (endFrame submits and waits), and
// draws recorded as the vertex ranges handed in.
package net.vulkanmod.vulkan;

import net.vulkanmod.vulkan.memory.MappedBuffer;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.*;

import java.nio.LongBuffer;
import java.util.ArrayList;
import java.util.List;

import static org.lwjgl.vulkan.VK10.*;

public class Renderer {
    public record Draw(MappedBuffer buffer, long offset, int vertexCount) {}

    public static final List<Draw> draws = new ArrayList<>();
    private static VkCommandBuffer commandBuffer;
    private static long fence;
    private static boolean recording;

    public static VkCommandBuffer getCommandBuffer() {
        return commandBuffer;
    }

    public static void beginFrame() {
        VkDevice device = Vulkan.getVkDevice();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            if (commandBuffer == null) {
                PointerBuffer p = stack.mallocPointer(1);
                Vulkan.check(vkAllocateCommandBuffers(device, VkCommandBufferAllocateInfo.calloc(stack).sType$Default()
                        .commandPool(Vulkan.getCommandPool()).level(VK_COMMAND_BUFFER_LEVEL_PRIMARY).commandBufferCount(1), p));
                commandBuffer = new VkCommandBuffer(p.get(0), device);
                LongBuffer f = stack.mallocLong(1);
                Vulkan.check(vkCreateFence(device, VkFenceCreateInfo.calloc(stack).sType$Default(), null, f));
                fence = f.get(0);
            }
            Vulkan.check(vkResetCommandBuffer(commandBuffer, 0));
            Vulkan.check(vkBeginCommandBuffer(commandBuffer, VkCommandBufferBeginInfo.calloc(stack).sType$Default()
                    .flags(VK_COMMAND_BUFFER_USAGE_ONE_TIME_SUBMIT_BIT)));
        }
        draws.clear();
        recording = true;
    }

    public static void endFrame() {
        if (!recording) return;
        recording = false;
        VkDevice device = Vulkan.getVkDevice();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            Vulkan.check(vkEndCommandBuffer(commandBuffer));
            Vulkan.check(vkQueueSubmit(Vulkan.getQueue(), VkSubmitInfo.calloc(stack).sType$Default()
                    .pCommandBuffers(stack.pointers(commandBuffer)), fence));
            // The frame's work is finished when endFrame returns, because this stub waits on one
            // fence every frame; VulkanMod instead keeps several frames in flight and presents to
            // a swapchain.
            Vulkan.check(vkWaitForFences(device, fence, true, Long.MAX_VALUE));
            Vulkan.check(vkResetFences(device, fence));
        }
    }

    /**
     * Unlike VulkanMod, where a draw becomes a command in the frame's command buffer, this stub
     * records nothing on the GPU; it only appends the range to draws, which the next beginFrame
     * clears.
     */
    public static void draw(MappedBuffer buffer, long offset, int vertexCount) {
        draws.add(new Draw(buffer, offset, vertexCount));
    }
}
