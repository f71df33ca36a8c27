// Stand-in for VulkanMod's Vulkan: on first use opens a CPU device (lavapipe here, else the first),
// one compute-capable queue and a command pool.
package net.vulkanmod.vulkan;

import org.lwjgl.PointerBuffer;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.vulkan.*;

import java.nio.IntBuffer;
import java.nio.LongBuffer;

import static org.lwjgl.vulkan.VK10.*;

public final class Vulkan {
    private static VkInstance instance;
    private static VkDevice device;
    private static VkQueue queue;
    private static long commandPool;

    public static VkDevice getVkDevice() {
        // VulkanMod creates its instance and device when the game window is made; this stub builds
        // instance, device, queue and command pool lazily on the first call of any getter, with no
        // window or surface.
        if (device == null) init();
        return device;
    }

    public static VkQueue getQueue() {
        getVkDevice();
        return queue;
    }

    public static long getCommandPool() {
        getVkDevice();
        return commandPool;
    }

    public static void check(int result) {
        if (result != VK_SUCCESS) throw new IllegalStateException("Vulkan error " + result);
    }

    public static int findMemoryType(int typeBits, int properties) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkPhysicalDeviceMemoryProperties props = VkPhysicalDeviceMemoryProperties.malloc(stack);
            vkGetPhysicalDeviceMemoryProperties(getVkDevice().getPhysicalDevice(), props);
            for (int i = 0; i < props.memoryTypeCount(); i++) {
                if ((typeBits & (1 << i)) != 0 && (props.memoryTypes(i).propertyFlags() & properties) == properties) return i;
            }
        }
        throw new IllegalStateException("No Vulkan memory type " + properties);
    }

    private static void init() {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            VkInstanceCreateInfo create = VkInstanceCreateInfo.calloc(stack).sType$Default()
                    .pApplicationInfo(VkApplicationInfo.calloc(stack).sType$Default().apiVersion(VK_API_VERSION_1_0));
            PointerBuffer p = stack.mallocPointer(1);
            check(vkCreateInstance(create, null, p));
            instance = new VkInstance(p.get(0), create);

            IntBuffer n = stack.mallocInt(1);
            check(vkEnumeratePhysicalDevices(instance, n, null));
            PointerBuffer devices = stack.mallocPointer(n.get(0));
            check(vkEnumeratePhysicalDevices(instance, n, devices));
            VkPhysicalDevice physical = null;
            VkPhysicalDeviceProperties props = VkPhysicalDeviceProperties.malloc(stack);
            for (int i = 0; i < devices.capacity(); i++) {
                VkPhysicalDevice d = new VkPhysicalDevice(devices.get(i), instance);
                vkGetPhysicalDeviceProperties(d, props);
                // The first device listed is taken, then any CPU device replaces it, so with
                // several CPU devices the last one wins; unlike VulkanMod, a discrete GPU is not
                // preferred.
                if (physical == null || props.deviceType() == VK_PHYSICAL_DEVICE_TYPE_CPU) physical = d;
            }
            if (physical == null) throw new IllegalStateException("No Vulkan device");

            vkGetPhysicalDeviceQueueFamilyProperties(physical, n, null);
            VkQueueFamilyProperties.Buffer families = VkQueueFamilyProperties.malloc(n.get(0), stack);
            vkGetPhysicalDeviceQueueFamilyProperties(physical, n, families);
            int family = 0;
            while ((families.get(family).queueFlags() & VK_QUEUE_COMPUTE_BIT) == 0) family++;

            VkDeviceQueueCreateInfo.Buffer queues = VkDeviceQueueCreateInfo.calloc(1, stack).sType$Default()
                    .queueFamilyIndex(family).pQueuePriorities(stack.floats(1f));
            VkDeviceCreateInfo info = VkDeviceCreateInfo.calloc(stack).sType$Default().pQueueCreateInfos(queues);
            check(vkCreateDevice(physical, info, null, p));
            device = new VkDevice(p.get(0), physical, info);
            vkGetDeviceQueue(device, family, 0, p);
            queue = new VkQueue(p.get(0), device);

            LongBuffer pool = stack.mallocLong(1);
            check(vkCreateCommandPool(device, VkCommandPoolCreateInfo.calloc(stack).sType$Default()
                    .flags(VK_COMMAND_POOL_CREATE_RESET_COMMAND_BUFFER_BIT).queueFamilyIndex(family), null, pool));
            commandPool = pool.get(0);
        }
    }
}
