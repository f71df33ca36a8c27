/*
 * Packs each ParticleStorm particle into one fixed-size record of positions, billboard size, UV
 * rectangle, color, light, rotations, a facing mode and a facing quaternion, and has the GPU
 * expand each record into a quad. extractBatch fills the records and marks whether a batch can use
 * the simple camera-only shader. On OpenGL, buildGlLayout turns each batch's tick and append
 * ranges into multi-draw arrays and picks the shader variant in the Context; prepareGlCompute and
 * drawGlCompute read that state, so buildGlLayout must run first. On Vulkan, buildVkLayout counts
 * 64-particle work groups and dispatchVkBatches pushes camera constants and dispatches them.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.objects.Object2ReferenceOpenHashMap;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals.ImmPtlComputeReuseCondition;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals.ImmPtlEarlyCompat;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.backend.Backends;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IComputeReuseCondition;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleBatchKey;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleRenderKey;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleRenderer;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.LayerBatch;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.ParticleLayout;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.ParticleVertexFormat;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.ParticleVertexFormats;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.IGlParticlePipeline;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.ShaderCompiler;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.vulkan.IVkParticlePipeline;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.vulkan.VkLayoutResult;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.world.phys.Vec3;
import net.vulkanmod.vulkan.Renderer;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VkCommandBuffer;
import org.mesdag.particlestorm.data.MathHelper;
import org.mesdag.particlestorm.particle.MolangParticleInstance;

/**
 * Quad pipeline for ParticleStorm particles on both backends.
 * <ul>
 *   <li>GL: a transform-feedback pass expands each particle into a quad, drawn with
 *       {@code glMultiDrawArrays}.
 *   <li>VK: a compute quad shader expands the same per-particle stream.
 * </ul>
 */
public final class ParticleStormPipeline implements IGlParticlePipeline<ParticleStormPipeline.Context>,
        IVkParticlePipeline<ParticleStormPipeline.Context> {
    /// Per-particle input layout written by `extractBatch`.
    public static final ParticleVertexFormat INPUT = new ParticleVertexFormat(
            ParticleVertexFormats.VEC3F, ParticleVertexFormats.VEC3F, ParticleVertexFormats.VEC2F,
            ParticleVertexFormats.UV0_2F, ParticleVertexFormats.UV0_2F, ParticleVertexFormats.COLOR,
            ParticleVertexFormats.UV2_2S, ParticleVertexFormats.VEC3F, ParticleVertexFormats.VEC4F,
            ParticleVertexFormats.VEC4F);
    /**
     * Mode indices are stored in the record as floats: 0 is the camera-only case, 1 to 5 follow
     * the facing camera mode, and 6 covers every other mode, whose rotation is worked out on the
     * CPU.
     */
    private static final int CAMERA_ROLL_ONLY = 0;
    private static final int CAMERA_XYZ = 1;
    private static final int FIXED_FACING = 6;
    /**
     * Reference axis for LOOKAT_DIRECTION: the facing quaternion rotates +X onto the particle's
     * facing direction.
     */
    private static final Vector3f X_AXIS = new Vector3f(1, 0, 0);

    @Override
    public Context createGlState() { return new Context(); }

    @Override
    public Context createVkState() { return new Context(); }

    @Override
    public byte[] getSpirv() {
        return ShaderCompiler.readSpirv("/assets/asyncparticles/compat/particlestorm/vk_quad.spv");
    }

    @Override
    public ParticleVertexFormat getInputFormat() { return INPUT; }

    /**
     * Matches the last float that dispatchVkBatches writes, at offset 56 (56 + 4 = 60). Bytes
     * before offset 28 are not written by this class.
     */
    @Override
    public int getVkPushConstantSize() { return 60; }

    @Override
    public IParticleBatchKey batchKey(TextureSheetParticle particle) {
        // Assumes the render type of every particle here implements IParticleBatchKey; any other
        // type throws ClassCastException.
        return (IParticleBatchKey) particle.getRenderType();
    }

    @Override
    public IParticleRenderKey renderKey(ParticleRenderType layer) {
        return (IParticleRenderKey) layer;
    }

    @Override
    public <T extends Collection<TextureSheetParticle>> Map<IParticleBatchKey, Collection<TextureSheetParticle>> groupParticles(
            Map<ParticleRenderType, T> particles) {
        // The caller's map is returned as it is, so each render type doubles as its batch key and
        // no copy is made.
        @SuppressWarnings("unchecked")
        var cast = (Map<IParticleBatchKey, Collection<TextureSheetParticle>>) (Map<?, ?>) particles;
        return cast;
    }

    @Override
    public LayerBatch createBatch(IParticleBatchKey key, Vec3 snapshotCamPos) {
        return new Batch(key);
    }

    @Override
    public Vec3 positionOrigin(LayerBatch batch, Vec3 snapshotCamPos) {
        // Records hold positions relative to the snapshot camera, and the shaders later add the
        // offset from the snapshot to the live camera.
        return snapshotCamPos;
    }

    @Override
    public IComputeReuseCondition prepareView(Context context, List<LayerBatch> batches, Camera camera,
            float partialTicks) {
        // With Immersive Portals present, the reuse decision depends on the level, camera and
        // partial tick; otherwise the dummy condition is used.
        return ImmPtlEarlyCompat.AVAILABLE
                ? ImmPtlComputeReuseCondition.of(Minecraft.getInstance().level, camera, partialTicks)
                : IComputeReuseCondition.DUMMY;
    }

    @Override
    public int extractBatch(Context context, Collection<TextureSheetParticle> particles, LayerBatch layerBatch,
            long address, long bufferAddress, Vec3 cameraPos, boolean appending) {
        // layerBatch must be a Batch from createBatch, or the cast fails.
        Batch batch = (Batch) layerBatch;
        // A single quaternion per Context is reset and refilled for each particle.
        Quaternionf facing = context.facing;
        // The offsets written below span 100 bytes, in the attribute order of INPUT.
        int particleStride = INPUT.getVertexSize();
        int written = 0;
        // Track whether every particle in this batch can take the simple (camera-only) shader path.
        boolean allCameraOnly = batch.cameraOnly;
        // Starting from the batch's stored flag means a later appending pass can only clear the
        // flag, never set it again.
        var origin = positionOrigin(batch, cameraPos);
        var cx = origin.x;
        var cy = origin.y;
        var cz = origin.z;
        for (var instance : particles) {
            var particle = (ParticleStormParticle) instance;
            // While appending, the alive and visibility checks are skipped, so every particle
            // passed in is written.
            if (!appending) {
                if (!instance.isAlive()
                        || !IParticleRenderer.shouldRenderParticle(particle, cameraPos)) {
                    continue;
                }
            }

            var mcParticle = (MolangParticleInstance) instance;

            // Map the facing camera mode to the shader's mode index.
            int mode = switch (mcParticle.getFacingCameraMode()) {
                case ROTATE_XYZ -> CAMERA_XYZ;
                case ROTATE_Y -> 2;
                case LOOKAT_XYZ -> 3;
                case LOOKAT_Y -> 4;
                case LOOKAT_DIRECTION -> 5;
                // Every mode not listed becomes FIXED_FACING, and the mode's own setRotation
                // supplies the quaternion.
                default -> FIXED_FACING;
            };

            // Fixed-facing and look-direction modes pass an extra rotation to the shader.
            facing.identity();
            if (mode == FIXED_FACING) {
                mcParticle.getFacingCameraMode().setRotation(mcParticle, facing, null, 0);
            } else if (mode == 5) {
                // Builds the rotation that carries X_AXIS onto the particle's facing direction.
                MathHelper.setFromUnitVectors(X_AXIS, mcParticle.getFacingDirection(), facing);
            }

            // Position: previous physics position, current physics position.
            MemoryUtil.memPutFloat(address, (float) (particle.asyncparticles$getXo() - cx));
            MemoryUtil.memPutFloat(address + 4, (float) (particle.asyncparticles$getYo() - cy));
            MemoryUtil.memPutFloat(address + 8, (float) (particle.asyncparticles$getZo() - cz));
            MemoryUtil.memPutFloat(address + 12, (float) (particle.asyncparticles$getX() - cx));
            MemoryUtil.memPutFloat(address + 16, (float) (particle.asyncparticles$getY() - cy));
            MemoryUtil.memPutFloat(address + 20, (float) (particle.asyncparticles$getZ() - cz));
            // Billboard size (x, y).
            float[] halfSize = particle.asyncparticles$getBillboardSize();
            // Two floats: the billboard's x and y extent.
            MemoryUtil.memPutFloat(address + 24, halfSize[0]);
            MemoryUtil.memPutFloat(address + 28, halfSize[1]);
            // UV rect, color, and packed light.
            MemoryUtil.memPutFloat(address + 32, particle.asyncparticles$getU0());
            MemoryUtil.memPutFloat(address + 36, particle.asyncparticles$getV0());
            MemoryUtil.memPutFloat(address + 40, particle.asyncparticles$getU1());
            MemoryUtil.memPutFloat(address + 44, particle.asyncparticles$getV1());
            MemoryUtil.memPutInt(address + 48, particle.asyncparticles$getOColor());
            MemoryUtil.memPutInt(address + 52, particle.asyncparticles$getParticleStormLight(0));

            // Previous and current rotations. A ROTATE_XYZ particle with zero pitch and yaw in
            // both frames takes the camera-only path.
            float prevPitch = particle.asyncparticles$getXRotO();
            MemoryUtil.memPutFloat(address + 56, prevPitch);
            float prevYaw = particle.asyncparticles$getYRotO();
            MemoryUtil.memPutFloat(address + 60, prevYaw);
            MemoryUtil.memPutFloat(address + 64, particle.asyncparticles$getORoll());
            float curPitch = particle.asyncparticles$getXRot();
            MemoryUtil.memPutFloat(address + 68, curPitch);
            float curYaw = particle.asyncparticles$getYRot();
            MemoryUtil.memPutFloat(address + 72, curYaw);
            MemoryUtil.memPutFloat(address + 76, particle.asyncparticles$getRoll());
            // Roll is not checked, so a ROTATE_XYZ particle that only spins still takes the
            // camera-only path.
            if (mode == CAMERA_XYZ
                    && prevPitch == 0.0f && prevYaw == 0.0f
                    && curPitch == 0.0f && curYaw == 0.0f) {
                mode = CAMERA_ROLL_ONLY;
            }
            // One particle in any other mode clears the flag for the whole batch.
            allCameraOnly &= mode == CAMERA_ROLL_ONLY;
            // The mode is stored as a float, as the last component of the four floats starting at
            // offset 68.
            MemoryUtil.memPutFloat(address + 80, mode);

            // Facing rotation quaternion.
            MemoryUtil.memPutFloat(address + 84, facing.x);
            MemoryUtil.memPutFloat(address + 88, facing.y);
            MemoryUtil.memPutFloat(address + 92, facing.z);
            MemoryUtil.memPutFloat(address + 96, facing.w);

            // Copy the assembled vertex from the scratch area into the output buffer.
            MemoryUtil.memCopy(address, bufferAddress, particleStride);
            bufferAddress += particleStride;
            written++;
        }
        // Stored so that buildGlLayout can combine the flags of all batches.
        batch.cameraOnly = allCameraOnly;

        // Can be lower than particles.size() when dead or culled particles were skipped.
        return written;
    }

    @Override
    public void prepareGlCompute(Context context, Camera camera, float partialTicks, Vec3 snapshotCameraPos,
            int particleLimit, int transformFeedback, int targetBuffer) {
        // renderCameraOnly is the value buildGlLayout set for this frame.
        ParticleStormShader.INSTANCE.setup(context.renderCameraOnly, camera, partialTicks, snapshotCameraPos);
        // The target buffer range is bound only when the transformFeedback argument is 0.
        if (transformFeedback == 0) {
            // Each particle feeds back 4 vertices, one per corner varying set. The long multiply
            // keeps particleLimit * particleBytes from overflowing int.
            long particleBytes = 4L * ParticleVertexFormats.IDENTITY_PARTICLE.getVertexSize();
            Backends.glTf.glBindTransformFeedbackBufferRange(0, 0, targetBuffer, 0, particleLimit * particleBytes);
        }
    }

    @Override
    public ParticleLayout buildGlLayout(Context context, List<LayerBatch> batches, int particleLimit) {
        int layerCount = batches.size();
        Map<IParticleRenderKey, ParticleLayout.Slice> layout = new Object2ReferenceOpenHashMap<>(layerCount);
        IntArrayList multiDrawFirst = new IntArrayList(layerCount * 2);
        IntArrayList multiDrawCount = new IntArrayList(layerCount * 2);
        int total = 0;
        // One program serves every draw in the frame, so a single batch that needs the general
        // shader switches the whole frame to it.
        context.renderCameraOnly = true;
        for (var layerBatch : batches) {
            context.renderCameraOnly &= ((Batch) layerBatch).cameraOnly;
            // Tick slots start at tickOffset. Append slots lie in a second region that begins at
            // particleLimit.
            int slotCount = layerBatch.tickCount;
            int appendSlotCount = layerBatch.appendCount;
            if (slotCount > 0) {
                multiDrawFirst.add(layerBatch.tickOffset);
                multiDrawCount.add(slotCount);
            }
            if (appendSlotCount > 0) {
                // For example, with particleLimit 1000, appendOffset 5 and appendCount 3, this
                // draws slots 1005 to 1007.
                multiDrawFirst.add(particleLimit + layerBatch.appendOffset);
                multiDrawCount.add(appendSlotCount);
            }
            // Every batch gets the running total as its targetOffset, including an empty batch.
            layerBatch.targetOffset = total;
            int batchCount = slotCount + appendSlotCount;
            // Empty batches get no slice in the layout.
            if (batchCount > 0) {
                layout.put((IParticleRenderKey) layerBatch.key,
                        new ParticleLayout.Slice(layerBatch.key.layer(), total, batchCount));
                total += batchCount;
            }
        }
        // Kept in the Context for drawGlCompute, which issues exactly these ranges.
        context.multiDrawFirst = multiDrawFirst.toIntArray();
        context.multiDrawCount = multiDrawCount.toIntArray();
        return ParticleLayout.of(total, layout);
    }

    @Override
    public void drawGlCompute(Context context, Camera camera, float partialTicks, Vec3 snapshotCamPos,
            List<LayerBatch> batches, int particleLimit) {
        // Each point is one particle record, which the bound feedback program expands into four
        // corners.
        Backends.gl.glMultiDrawArrays(GL11C.GL_POINTS, context.multiDrawFirst, context.multiDrawCount);

        // Record which compiled shader was used for the debug overlay.
        ParticleStormCompat.lastGpuComputeShader = context.renderCameraOnly
                ? "facing_screen_quad.vert (simple)"
                : "common_quad.vert (complex)";
    }

    @Override
    public VkLayoutResult buildVkLayout(List<LayerBatch> batches, int particleLimit) {
        // Slices here use batch.count(); slot positions in the buffers are not used.
        Map<IParticleRenderKey, ParticleLayout.Slice> layout = new Object2ReferenceOpenHashMap<>(batches.size());
        int total = 0;
        int totalWorkGroups = 0;
        for (var batch : batches) {
            // Output offsets pack non-empty batches back to back, in list order.
            batch.targetOffset = total;
            int count = batch.count();
            if (count > 0) {
                layout.put((IParticleRenderKey) batch.key,
                        new ParticleLayout.Slice(batch.key.layer(), total, count));
                total += count;
            }
            // Work groups of 64 particles, rounded up per slot range.
            totalWorkGroups += (batch.tickCount + 64 - 1) / 64;
            totalWorkGroups += (batch.appendCount + 64 - 1) / 64;
        }
        return new VkLayoutResult(ParticleLayout.of(total, layout), totalWorkGroups);
    }

    @Override
    public void dispatchVkBatches(Context context, long pipelineLayout, ByteBuffer constants,
            List<LayerBatch> batches, Vec3 snapshotCamPos, Camera camera, float partialTicks, int groupCount) {
        // Camera offset and rotation push constants.
        var camPos = camera.getPosition();
        var camRot = camera.rotation();
        // The offset from the snapshot camera to the live camera, with y raised by 0.0001 as in
        // the OpenGL shader setup.
        constants.putFloat(28, (float) (snapshotCamPos.x - camPos.x));
        constants.putFloat(32, (float) (snapshotCamPos.y - camPos.y) + 0.0001f);
        constants.putFloat(36, (float) (snapshotCamPos.z - camPos.z));
        constants.putInt(40, 0);
        constants.putFloat(44, camRot.x);
        constants.putFloat(48, camRot.y);
        constants.putFloat(52, camRot.z);
        constants.putFloat(56, camRot.w);
        // Position and limit frame exactly the first 60 bytes, which is what vkCmdPushConstants
        // reads from the buffer.
        constants.position(0).limit(getVkPushConstantSize());

        var commandBuffer = Renderer.getCommandBuffer();
        VK10.vkCmdPushConstants(commandBuffer, pipelineLayout, VK10.VK_SHADER_STAGE_COMPUTE_BIT,
                0, constants);
        // One dispatch covers every batch, with groupCount groups along x.
        VK10.vkCmdDispatch(commandBuffer, groupCount, 1, 1);

        // Record the shader used for the debug overlay.
        ParticleStormCompat.lastGpuComputeShader = "vk_quad.spv (Vulkan)";
    }

    /// Per-batch state: whether every particle extracted into it can use the camera-only shader.
    private static final class Batch extends LayerBatch {
        /**
         * Starts true, and only extractBatch clears it.
         */
        boolean cameraOnly = true;

        Batch(IParticleBatchKey key) { super(key); }
    }

    /**
     * Per-backend state from createGlState or createVkState. The quaternion is scratch space for
     * extractBatch, and buildGlLayout fills the other fields.
     */
    public static class Context {
        final Quaternionf facing = new Quaternionf();
        boolean renderCameraOnly;
        int[] multiDrawFirst;
        int[] multiDrawCount;
    }
}
