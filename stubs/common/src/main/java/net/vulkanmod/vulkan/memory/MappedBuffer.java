// Stand-in for a VulkanMod buffer: host-visible and coherent, mapped for its whole life at ptr.
package net.vulkanmod.vulkan.memory;

import net.vulkanmod.vulkan.Vulkan;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.VkBufferCreateInfo;
import org.lwjgl.vulkan.VkDevice;
import org.lwjgl.vulkan.VkMemoryAllocateInfo;
import org.lwjgl.vulkan.VkMemoryRequirements;

import java.nio.LongBuffer;

import static org.lwjgl.vulkan.VK10.*;

public class MappedBuffer {
    public final long id;
    public final long memory;
    public final long ptr;
    public final long size;

    public MappedBuffer(long size, int usage) {
        this.size = size;
        VkDevice device = Vulkan.getVkDevice();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            LongBuffer p = stack.mallocLong(1);
            Vulkan.check(vkCreateBuffer(device, VkBufferCreateInfo.calloc(stack).sType$Default()
                    .size(size).usage(usage).sharingMode(VK_SHARING_MODE_EXCLUSIVE), null, p));
            id = p.get(0);
            VkMemoryRequirements req = VkMemoryRequirements.malloc(stack);
            vkGetBufferMemoryRequirements(device, id, req);
            // Each buffer gets its own vkAllocateMemory and stays mapped until free, where
            // VulkanMod allocates through a shared memory allocator; vkFreeMemory also unmaps the
            // memory, so free needs no vkUnmapMemory.
            Vulkan.check(vkAllocateMemory(device, VkMemoryAllocateInfo.calloc(stack).sType$Default()
                    .allocationSize(req.size())
                    .memoryTypeIndex(Vulkan.findMemoryType(req.memoryTypeBits(),
                            VK_MEMORY_PROPERTY_HOST_VISIBLE_BIT | VK_MEMORY_PROPERTY_HOST_COHERENT_BIT)), null, p));
            memory = p.get(0);
            Vulkan.check(vkBindBufferMemory(device, id, memory, 0));
            PointerBuffer mapped = stack.mallocPointer(1);
            Vulkan.check(vkMapMemory(device, memory, 0, VK_WHOLE_SIZE, 0, mapped));
            ptr = mapped.get(0);
        }
    }

    public void free() {
        VkDevice device = Vulkan.getVkDevice();
        vkDestroyBuffer(device, id, null);
        vkFreeMemory(device, memory, null);
    }
}
