/*
 * Expands particles on the GPU under VulkanMod. tick writes vertices into the back input slot,
 * flushBufferAndSwap promotes that slot and fills its work-group table, compute records the
 * dispatch between two barriers into VulkanMod's command buffer, and render draws one layer's
 * slice of the shared output buffer. The IVkParticlePipeline supplies the formats, the SPIR-V, the
 * batching and layout, the dispatch and its own state C. Per tick the calls run prepareBuffer,
 * tick, flushBufferAndSwap; per frame they run beginFrame, compute, then render for each layer.
 * The two slots share one output buffer, so every dispatch overwrites what earlier frames drew
 * from.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.vulkan;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IComputeReuseCondition;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleBatchKey;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleRenderer;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.LayerBatch;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.ParticleLayout;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.ParticleVertexFormats;

import java.nio.ByteBuffer;
import java.nio.LongBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.world.phys.Vec3;
import net.vulkanmod.vulkan.Renderer;
import net.vulkanmod.vulkan.Vulkan;
import net.vulkanmod.vulkan.memory.MappedBuffer;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.lwjgl.system.MemoryStack;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.vulkan.*;

import static org.lwjgl.vulkan.VK10.*;

/**
 * Vulkan renderer: a compute shader in VulkanMod's command buffer expands each input vertex into a
 * quad of the output buffer; render hands a layer's slice to VulkanMod's draw.
 * <p>
 * Push constants: partial tick at 0, camera left at 4, up at 16; the pipeline fills from 28.
 * Binding 2 holds a (first input, count, first output particle, 0) entry per 64-wide work group, in
 * buildVkLayout's order.
 */
public class VkCompParticleRenderer<C> implements IParticleRenderer {
    /**
     * Bytes of one output particle, a quad of four identity-format vertices; render uses it as the
     * byte stride for slice offsets and draws four vertices per particle.
     */
    private static final int OUTPUT_BYTES = 4 * ParticleVertexFormats.IDENTITY_PARTICLE.getVertexSize();
    private static final int STORAGE = VK_BUFFER_USAGE_STORAGE_BUFFER_BIT;

    private final IVkParticlePipeline<C> pipeline;
    private final C state;
    private final int stride;
    /**
     * Native room for one input vertex, handed to extractBatch for every batch and freed only in
     * close.
     */
    private final long scratch;
    /**
     * Zero-filled and sized by the pipeline; this class writes only the first 28 bytes, in
     * compute.
     */
    private final ByteBuffer pushConstants;
    private final long setLayout;
    private final long pipelineLayout;
    private final long computePipeline;
    private final long descriptorPool;
    // Two input slots: tick fills the back one, flushBufferAndSwap makes it the front one.
    private final Slot[] slots = new Slot[2];
    /**
     * Index of the slot the dispatch reads; tick always writes slot 1 - front.
     */
    private int front;
    /**
     * Capacity in particles: each input slot holds 2 * capacity vertices, ticked ones from 0 and
     * appended ones from capacity, and the output holds capacity quads.
     */
    private int capacity;
    private MappedBuffer output;

    /**
     * The batches and vertex count written by tick since prepareBuffer; pendingCount is also the
     * first free vertex of the back input.
     */
    private List<LayerBatch> pendingBatches = new ArrayList<>();
    private int pendingCount;
    private List<LayerBatch> batches = new ArrayList<>();
    private Vec3 snapshotCamPos;
    /**
     * Number of entries in the front slot's group table, which is the number of work groups
     * dispatched.
     */
    private int groupCount;
    /**
     * Null until the first swap and after reset; compute skips while it is null.
     */
    @Nullable
    private ParticleLayout layout;
    /**
     * Set only once a dispatch has been recorded since the last swap, beginFrame or reset; render
     * and awaitCompute read it.
     */
    @Nullable
    private ParticleLayout computed;
    /**
     * The view the last dispatch was recorded for; compute does nothing while it still matches.
     */
    @Nullable
    private IComputeReuseCondition lastCondition;

    private static final class Slot {
        long descriptorSet;
        MappedBuffer input;
        MappedBuffer groups;
    }

    /**
     * Creates a set layout with three compute storage bindings (input, output, group table), a
     * pipeline layout with one push-constant range of the pipeline's size, the compute pipeline,
     * and a pool holding exactly two descriptor sets, one per slot.
     */
    public VkCompParticleRenderer(int capacity, IVkParticlePipeline<C> pipeline) {
        this.pipeline = pipeline;
        this.state = pipeline.createVkState();
        this.stride = pipeline.getInputFormat().getVertexSize();
        this.scratch = MemoryUtil.nmemAlloc(stride);
        this.pushConstants = MemoryUtil.memCalloc(pipeline.getVkPushConstantSize());
        VkDevice device = Vulkan.getVkDevice();
        try (MemoryStack stack = MemoryStack.stackPush()) {
            // One out-parameter is reused for every create call, so each handle is copied into its
            // field before the next call.
            LongBuffer p = stack.mallocLong(1);
            VkDescriptorSetLayoutBinding.Buffer bindings = VkDescriptorSetLayoutBinding.calloc(3, stack);
            for (int i = 0; i < 3; i++) {
                bindings.get(i).binding(i).descriptorType(VK_DESCRIPTOR_TYPE_STORAGE_BUFFER)
                        .descriptorCount(1).stageFlags(VK_SHADER_STAGE_COMPUTE_BIT);
            }
            Vulkan.check(vkCreateDescriptorSetLayout(device, VkDescriptorSetLayoutCreateInfo.calloc(stack)
                    .sType$Default().pBindings(bindings), null, p));
            setLayout = p.get(0);
            VkPushConstantRange.Buffer range = VkPushConstantRange.calloc(1, stack)
                    .stageFlags(VK_SHADER_STAGE_COMPUTE_BIT).offset(0).size(pipeline.getVkPushConstantSize());
            Vulkan.check(vkCreatePipelineLayout(device, VkPipelineLayoutCreateInfo.calloc(stack).sType$Default()
                    .pSetLayouts(stack.longs(setLayout)).pPushConstantRanges(range), null, p));
            pipelineLayout = p.get(0);

            byte[] spirv = pipeline.getSpirv();
            // flip limits the buffer to the spirv.length bytes just written, which is what pCode
            // passes as the code size.
            ByteBuffer code = stack.malloc(spirv.length).put(spirv).flip();
            Vulkan.check(vkCreateShaderModule(device, VkShaderModuleCreateInfo.calloc(stack).sType$Default()
                    .pCode(code), null, p));
            long module = p.get(0);
            VkComputePipelineCreateInfo.Buffer info = VkComputePipelineCreateInfo.calloc(1, stack).sType$Default()
                    .layout(pipelineLayout);
            info.stage().sType$Default().stage(VK_SHADER_STAGE_COMPUTE_BIT).module(module).pName(stack.UTF8("main"));
            Vulkan.check(vkCreateComputePipelines(device, VK_NULL_HANDLE, info, null, p));
            computePipeline = p.get(0);
            // The pipeline no longer needs the module once it exists, so the module is destroyed
            // at once.
            vkDestroyShaderModule(device, module, null);

            // Two sets of three storage-buffer bindings need 2 * 3 = 6 descriptors, matching
            // maxSets(2).
            VkDescriptorPoolSize.Buffer sizes = VkDescriptorPoolSize.calloc(1, stack)
                    .type(VK_DESCRIPTOR_TYPE_STORAGE_BUFFER).descriptorCount(6);
            Vulkan.check(vkCreateDescriptorPool(device, VkDescriptorPoolCreateInfo.calloc(stack).sType$Default()
                    .maxSets(2).pPoolSizes(sizes), null, p));
            descriptorPool = p.get(0);
            LongBuffer sets = stack.mallocLong(2);
            Vulkan.check(vkAllocateDescriptorSets(device, VkDescriptorSetAllocateInfo.calloc(stack).sType$Default()
                    .descriptorPool(descriptorPool).pSetLayouts(stack.longs(setLayout, setLayout)), sets));
            for (int i = 0; i < 2; i++) {
                slots[i] = new Slot();
                slots[i].descriptorSet = sets.get(i);
            }
        }
        // Runs after the sets exist, because allocate points each set at its new buffers.
        allocate(capacity);
    }

    /**
     * The output carries both storage and vertex usage because the compute shader writes it and
     * Renderer.draw reads it. The group table gets 16 bytes per entry; 2 * capacity vertices in
     * groups of 64 is capacity / 32 entries, so capacity 1000 gives 31 + 16 = 47 entries, 752
     * bytes. flushBufferAndSwap grows it if buildVkLayout asks for more.
     */
    private void allocate(int capacity) {
        this.capacity = capacity;
        output = new MappedBuffer((long) capacity * OUTPUT_BYTES, STORAGE | VK_BUFFER_USAGE_VERTEX_BUFFER_BIT);
        for (Slot slot : slots) {
            slot.input = new MappedBuffer(2L * capacity * stride, STORAGE);
            // At most one partly filled group per region of each batch beyond the full ones.
            slot.groups = new MappedBuffer(16L * (capacity / 32 + 16), STORAGE);
            writeDescriptors(slot);
        }
    }

    /**
     * Binding 0 is the slot's input, 1 the shared output, 2 the slot's group table, each over its
     * whole size. A set stores buffer handles, so this must run again whenever one of them is
     * replaced.
     */
    private void writeDescriptors(Slot slot) {
        try (MemoryStack stack = MemoryStack.stackPush()) {
            MappedBuffer[] buffers = {slot.input, output, slot.groups};
            VkWriteDescriptorSet.Buffer writes = VkWriteDescriptorSet.calloc(3, stack);
            for (int i = 0; i < 3; i++) {
                writes.get(i).sType$Default().dstSet(slot.descriptorSet).dstBinding(i)
                        .descriptorType(VK_DESCRIPTOR_TYPE_STORAGE_BUFFER).descriptorCount(1)
                        .pBufferInfo(VkDescriptorBufferInfo.calloc(1, stack).buffer(buffers[i].id).range(VK_WHOLE_SIZE));
            }
            vkUpdateDescriptorSets(Vulkan.getVkDevice(), writes, null);
        }
    }

    /**
     * Only the buffers are freed; the descriptor sets live on and are rewritten by the next
     * allocate.
     */
    private void free() {
        // Frames still in flight may read these buffers.
        vkDeviceWaitIdle(Vulkan.getVkDevice());
        output.free();
        for (Slot slot : slots) {
            slot.input.free();
            slot.groups.free();
        }
    }

    @Override
    public void prepareBuffer() {
        // A new list instead of clear(): after a swap, batches is this same list, and clearing it
        // would empty the data being dispatched.
        pendingBatches = new ArrayList<>();
        pendingCount = 0;
    }

    @Override
    public void tick(Vec3 cameraPos, Map<ParticleRenderType, ? extends Collection<TextureSheetParticle>> particlesByLayer) {
        // Only the back slot is written, so the front slot stays intact for dispatches recorded
        // from it.
        long input = slots[1 - front].input.ptr;
        for (Map.Entry<IParticleBatchKey, Collection<TextureSheetParticle>> entry : pipeline.groupParticles(particlesByLayer).entrySet()) {
            LayerBatch batch = pipeline.createBatch(entry.getKey(), cameraPos);
            // Batches are packed one after another: batches of 100 and 40 particles get tickOffset
            // 0 and 100, and pendingCount ends at 140. extractBatch receives the destination of
            // the batch's first vertex and returns how many it wrote.
            batch.tickOffset = pendingCount;
            batch.tickCount = pipeline.extractBatch(state, entry.getValue(), batch, scratch,
                    input + (long) pendingCount * stride, cameraPos, false);
            pendingCount += batch.tickCount;
            pendingBatches.add(batch);
        }
    }

    /** Swaps the filled input in and writes its work-group table. */
    @Override
    public void flushBufferAndSwap(Vec3 cameraPos) {
        // The slot tick just filled becomes the front. Afterwards batches and pendingBatches are
        // the same list until prepareBuffer replaces the latter, so prepareBuffer must come before
        // the next tick.
        front = 1 - front;
        batches = pendingBatches;
        snapshotCamPos = cameraPos;
        // The table written below must hold exactly the entries that buildVkLayout counted in
        // workgroupCount, in the same batch order, since that count sizes the dispatch.
        VkLayoutResult result = pipeline.buildVkLayout(batches, capacity);
        layout = result.particleLayout();
        groupCount = result.workgroupCount();
        Slot slot = slots[front];
        // Each entry is 16 bytes: 10 groups need 160 bytes.
        if (16L * groupCount > slot.groups.size) {
            // An earlier frame still in flight may read this table.
            vkDeviceWaitIdle(Vulkan.getVkDevice());
            slot.groups.free();
            slot.groups = new MappedBuffer(16L * groupCount, STORAGE);
            writeDescriptors(slot);
        }
        long address = slot.groups.ptr;
        // Per batch there are two runs: the ticked vertices from tickOffset to targetOffset, then
        // the appended ones from the input's upper half (capacity + appendOffset) to the targets
        // right after the ticked ones.
        for (LayerBatch batch : batches) {
            address = putGroups(address, batch.tickOffset, batch.tickCount, batch.targetOffset);
            address = putGroups(address, capacity + batch.appendOffset, batch.appendCount, batch.targetOffset + batch.tickCount);
        }
        // Clearing both makes the next compute call dispatch the new data, even for an unchanged
        // view.
        computed = null;
        lastCondition = null;
    }

    /**
     * Writes one 16-byte entry per started group of 64 and returns the address after the last one;
     * a count of 0 writes nothing. With first 0, count 130 and target 500 it writes (0,64,500),
     * (64,64,564), (128,2,628) and advances 48 bytes.
     */
    private static long putGroups(long address, int first, int count, int target) {
        for (int i = 0; i < count; i += 64, address += 16) {
            MemoryUtil.memPutInt(address, first + i);
            MemoryUtil.memPutInt(address + 4, Math.min(64, count - i));
            MemoryUtil.memPutInt(address + 8, target + i);
            MemoryUtil.memPutInt(address + 12, 0);
        }
        return address;
    }

    @Override
    public void beginFrame(float partialTick) {
        computed = null;
        lastCondition = null;
    }

    @Override
    public void compute(Camera camera, float partialTick) {
        // && binds tighter than ||: compute returns when nothing is swapped in, or when the last
        // dispatch's condition still matches, in which case computed keeps its value.
        if (layout == null || lastCondition != null && lastCondition.matches(camera, partialTick)) return;
        computed = null;
        // A null condition from prepareView means no dispatch, and computed stays null, so render
        // draws nothing until a later call dispatches.
        lastCondition = pipeline.prepareView(state, batches, camera, partialTick);
        if (lastCondition == null) return;
        // Recording into VulkanMod's current command buffer orders the dispatch before any draw
        // recorded after it in the same frame.
        VkCommandBuffer commandBuffer = Renderer.getCommandBuffer();
        vkCmdBindPipeline(commandBuffer, VK_PIPELINE_BIND_POINT_COMPUTE, computePipeline);
        try (MemoryStack stack = MemoryStack.stackPush()) {
            vkCmdBindDescriptorSets(commandBuffer, VK_PIPELINE_BIND_POINT_COMPUTE, pipelineLayout, 0,
                    stack.longs(slots[front].descriptorSet), null);
            Vector3f left = camera.getLeftVector();
            Vector3f up = camera.getUpVector();
            // clear() only resets the position; the absolute puts write partial tick, left and up
            // into bytes 0 to 27 and leave the rest to dispatchVkBatches.
            pushConstants.clear();
            pushConstants.putFloat(0, partialTick)
                    .putFloat(4, left.x).putFloat(8, left.y).putFloat(12, left.z)
                    .putFloat(16, up.x).putFloat(20, up.y).putFloat(24, up.z);
            // Earlier frames' draws read the output that this dispatch overwrites.
            vkCmdPipelineBarrier(commandBuffer, VK_PIPELINE_STAGE_VERTEX_INPUT_BIT, VK_PIPELINE_STAGE_COMPUTE_SHADER_BIT, 0, null, null, null);
            pipeline.dispatchVkBatches(state, pipelineLayout, pushConstants, batches, snapshotCamPos, camera, partialTick, groupCount);
            // The output is read by the draws and by the host after the frame is submitted.
            vkCmdPipelineBarrier(commandBuffer, VK_PIPELINE_STAGE_COMPUTE_SHADER_BIT,
                    VK_PIPELINE_STAGE_VERTEX_INPUT_BIT | VK_PIPELINE_STAGE_COMPUTE_SHADER_BIT | VK_PIPELINE_STAGE_HOST_BIT, 0,
                    VkMemoryBarrier.calloc(1, stack).sType$Default().srcAccessMask(VK_ACCESS_SHADER_WRITE_BIT)
                            .dstAccessMask(VK_ACCESS_VERTEX_ATTRIBUTE_READ_BIT | VK_ACCESS_SHADER_WRITE_BIT | VK_ACCESS_HOST_READ_BIT),
                    null, null);
        }
        // Set only after both barriers are recorded, so a layout is published only with a complete
        // dispatch.
        computed = layout;
    }

    /** The dispatch runs in VulkanMod's frame, before the draws recorded after it. */
    @Override
    @Nullable
    public ParticleLayout awaitCompute() {
        // Returns null when no dispatch has been recorded since the last swap, beginFrame or
        // reset.
        return computed;
    }

    @Override
    public void render(ParticleRenderType layer) {
        // The slice offset and count are in particles: offset 10 and count 5 draw 20 vertices
        // starting at byte 10 * OUTPUT_BYTES.
        if (computed == null) return;
        // A layer with no slice in the computed layout has nothing on the GPU this frame.
        ParticleLayout.Slice slice = computed.getSlice(pipeline.renderKey(layer));
        if (slice == null) return;
        Renderer.draw(output, (long) slice.offset() * OUTPUT_BYTES, slice.count() * 4);
    }

    /** True while no data is swapped in: before the first tick and after reset. */
    @Override
    public boolean isShouldSkip() {
        return layout == null;
    }

    @Override
    public void reset() {
        // Only the swapped-in data is dropped; the buffers and any pending tick data stay.
        batches = new ArrayList<>();
        layout = null;
        computed = null;
        lastCondition = null;
    }

    @Override
    public void resize(int capacity) {
        reset();
        free();
        allocate(capacity);
    }

    @Override
    public void close() {
        reset();
        free();
        VkDevice device = Vulkan.getVkDevice();
        vkDestroyDescriptorPool(device, descriptorPool, null);
        vkDestroyPipeline(device, computePipeline, null);
        vkDestroyPipelineLayout(device, pipelineLayout, null);
        vkDestroyDescriptorSetLayout(device, setLayout, null);
        MemoryUtil.nmemFree(scratch);
        MemoryUtil.memFree(pushConstants);
    }
}
