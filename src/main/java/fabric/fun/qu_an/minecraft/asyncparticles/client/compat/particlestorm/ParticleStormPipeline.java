/*
 * Turns the particle mod's Molang particles into GPU input for the quad-expansion stage, on either
 * OpenGL (transform feedback) or Vulkan (compute). extractBatch packs each particle into one
 * 100-byte INPUT vertex and records on its Batch whether every particle written needs only
 * camera-roll facing. buildGlLayout or buildVkLayout then gives each batch a contiguous output
 * range. For GL, buildGlLayout also stores multi-draw ranges and the camera-only flag in the
 * Context, so it must run before prepareGlCompute and drawGlCompute, which read them.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm;

import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals.ImmPtlComputeReuseCondition;
import fabric.fun.qu_an.minecraft.asyncparticles.client.compat.immersive_portals.ImmPtlEarlyCompat;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.backend.Backends;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IComputeReuseCondition;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleBatchKey;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleRenderKey;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleRenderer;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.LayerBatch;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.ParticleLayout;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.ParticleVertexFormat;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.ParticleVertexFormats;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.IGlParticlePipeline;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl.ShaderCompiler;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.vulkan.IVkParticlePipeline;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.vulkan.VkLayoutResult;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.objects.Object2ReferenceOpenHashMap;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3999;
import net.minecraft.class_4003;
import net.minecraft.class_4184;
import net.vulkanmod.vulkan.Renderer;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11C;
import org.lwjgl.system.MemoryUtil;
import org.lwjgl.vulkan.VK10;
import org.lwjgl.vulkan.VkCommandBuffer;
import org.mesdag.particlestorm.data.MathHelper;
import org.mesdag.particlestorm.particle.MolangParticleInstance;

public final class ParticleStormPipeline
        implements IGlParticlePipeline<ParticleStormPipeline.Context>, IVkParticlePipeline<ParticleStormPipeline.Context> {
    /**
     * Attribute order matches the names bound to locations 0 to 9 in
     * ParticleStormShader.createShader. extractBatch writes the attributes at byte offsets 0, 12,
     * 24, 32, 40, 48, 52, 56, 68 and 84, so one vertex ends at byte 100.
     */
    public static final ParticleVertexFormat INPUT = new ParticleVertexFormat(
            ParticleVertexFormats.VEC3F,
            ParticleVertexFormats.VEC3F,
            ParticleVertexFormats.VEC2F,
            ParticleVertexFormats.UV0_2F,
            ParticleVertexFormats.UV0_2F,
            ParticleVertexFormats.COLOR,
            ParticleVertexFormats.UV2_2S,
            ParticleVertexFormats.VEC3F,
            ParticleVertexFormats.VEC4F,
            ParticleVertexFormats.VEC4F
    );

    /**
     * Mode codes are written as a float into the last component of RotationAndMode: 0 is roll-only
     * camera facing, 1 to 5 are the other camera modes, and 6 uses the quaternion precomputed in
     * extractBatch.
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
    public Context createGlState() {
        return new Context();
    }

    @Override
    public Context createVkState() {
        return new Context();
    }

    @Override
    public byte[] getSpirv() {
        return ShaderCompiler.readSpirv("/assets/asyncparticles/compat/particlestorm/vk_quad.spv");
    }

    @Override
    public ParticleVertexFormat getInputFormat() {
        return INPUT;
    }

    @Override
    public int getVkPushConstantSize() {
        // dispatchVkBatches writes bytes 28 to 59 of the constants and pushes exactly this many
        // bytes. Bytes 0 to 27 are left as the caller placed them.
        return 60;
    }

    @Override
    public IParticleBatchKey batchKey(class_4003 particle) {
        // The value from method_18122 is cast straight to a batch key, so it must implement
        // IParticleBatchKey.
        return (IParticleBatchKey) particle.method_18122();
    }

    @Override
    public IParticleRenderKey renderKey(class_3999 layer) {
        return (IParticleRenderKey) layer;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Collection<class_4003>> Map<IParticleBatchKey, Collection<class_4003>> groupParticles(Map<class_3999, T> particles) {
        // Returns the same map object, retyped, rather than regrouping. This holds only because
        // batchKey and renderKey treat layers as their own keys.
        return (Map<IParticleBatchKey, Collection<class_4003>>) (Object) particles;
    }

    @Override
    public LayerBatch createBatch(IParticleBatchKey key, class_243 snapshotCamPos) {
        // The snapshot camera position is not needed here, because positionOrigin supplies it at
        // extraction time.
        return new Batch(key);
    }

    @Override
    public class_243 positionOrigin(LayerBatch batch, class_243 snapshotCamPos) {
        // Every batch is stored relative to the snapshot camera position. The shaders'
        // CameraOffset later moves it to the render camera.
        return snapshotCamPos;
    }

    @Override
    public IComputeReuseCondition prepareView(Context context, List<LayerBatch> batches, class_4184 camera, float deltaTick) {
        // Uses the Immersive Portals reuse condition only when that compat is available. Otherwise
        // it returns DUMMY.
        return ImmPtlEarlyCompat.AVAILABLE
                ? ImmPtlComputeReuseCondition.of(class_310.method_1551().field_1687, camera, deltaTick)
                : IComputeReuseCondition.DUMMY;
    }

    @Override
    public int extractBatch(
            Context context,
            Collection<class_4003> particles,
            LayerBatch layerBatch,
            long address,
            long bufferAddress,
            class_243 cameraPos,
            boolean appendOnly
    ) {
        // address is a scratch area of at least one vertex. Each particle is assembled there and
        // copied to bufferAddress, which advances by vertexSize. The return value is the number of
        // vertices written.
        Batch batch = (Batch) layerBatch;
        Quaternionf facing = context.facing;
        int vertexSize = INPUT.getVertexSize();
        int written = 0;
        // Starts from the batch's stored flag and is ANDed once per written particle. A single
        // particle that is not roll-only clears it for the batch.
        boolean cameraOnlyLayer = batch.cameraOnly;
        class_243 origin = positionOrigin(batch, cameraPos);
        double cx = origin.field_1352;
        double cy = origin.field_1351;
        double cz = origin.field_1350;
        for (class_4003 textureParticle : particles) {
            var snapshot = (ParticleStormParticle) textureParticle;
            // In append-only mode every particle is written. Otherwise particles failing
            // method_3086 or shouldRenderParticle are skipped, so written can be smaller than
            // particles.size().
            if (!appendOnly && (!textureParticle.method_3086() || !IParticleRenderer.shouldRenderParticle(snapshot, cameraPos))) {
                continue;
            }
            var particle = (MolangParticleInstance) textureParticle;
            // ROTATE_XYZ becomes 1 and the other listed camera modes become 2 to 5. Any facing
            // mode not listed becomes FIXED_FACING.
            int mode = switch (particle.getFacingCameraMode()) {
                case ROTATE_XYZ -> CAMERA_XYZ;
                case ROTATE_Y -> 2;
                case LOOKAT_XYZ -> 3;
                case LOOKAT_Y -> 4;
                case LOOKAT_DIRECTION -> 5;
                default -> FIXED_FACING;
            };
            // Reset per particle, so modes 1 to 4 write an identity quaternion. Only fixed facing
            // and LOOKAT_DIRECTION fill in a real rotation.
            facing.identity();
            if (mode == FIXED_FACING) {
                particle.getFacingCameraMode().setRotation(particle, facing, null, 0);
            } else if (mode == 5) {
                MathHelper.setFromUnitVectors(X_AXIS, particle.getFacingDirection(), facing);
            }
            // Positions are subtracted from the origin in double before narrowing to float. This
            // keeps precision for particles far from the world origin.
            MemoryUtil.memPutFloat(address, (float) (snapshot.asyncparticles$getXo() - cx));
            MemoryUtil.memPutFloat(address + 4, (float) (snapshot.asyncparticles$getYo() - cy));
            MemoryUtil.memPutFloat(address + 8, (float) (snapshot.asyncparticles$getZo() - cz));
            MemoryUtil.memPutFloat(address + 12, (float) (snapshot.asyncparticles$getX() - cx));
            MemoryUtil.memPutFloat(address + 16, (float) (snapshot.asyncparticles$getY() - cy));
            MemoryUtil.memPutFloat(address + 20, (float) (snapshot.asyncparticles$getZ() - cz));
            float[] size = snapshot.asyncparticles$getBillboardSize();
            MemoryUtil.memPutFloat(address + 24, size[0]);
            MemoryUtil.memPutFloat(address + 28, size[1]);
            MemoryUtil.memPutFloat(address + 32, snapshot.asyncparticles$getU0());
            MemoryUtil.memPutFloat(address + 36, snapshot.asyncparticles$getV0());
            MemoryUtil.memPutFloat(address + 40, snapshot.asyncparticles$getU1());
            MemoryUtil.memPutFloat(address + 44, snapshot.asyncparticles$getV1());
            // Color and light are stored as packed ints, not floats.
            MemoryUtil.memPutInt(address + 48, snapshot.asyncparticles$getOColor());
            MemoryUtil.memPutInt(address + 52, snapshot.asyncparticles$getParticleStormLight(0));
            float xRotO = snapshot.asyncparticles$getXRotO();
            MemoryUtil.memPutFloat(address + 56, xRotO);
            float yRotO = snapshot.asyncparticles$getYRotO();
            MemoryUtil.memPutFloat(address + 60, yRotO);
            MemoryUtil.memPutFloat(address + 64, snapshot.asyncparticles$getORoll());
            float xRot = snapshot.asyncparticles$getXRot();
            MemoryUtil.memPutFloat(address + 68, xRot);
            float yRot = snapshot.asyncparticles$getYRot();
            MemoryUtil.memPutFloat(address + 72, yRot);
            MemoryUtil.memPutFloat(address + 76, snapshot.asyncparticles$getRoll());
            // A ROTATE_XYZ particle whose four pitch and yaw values are all zero is downgraded to
            // roll-only. Roll is not checked, so xRotO = yRotO = xRot = yRot = 0 with roll 0.5
            // still gives mode 0.
            if (mode == CAMERA_XYZ && xRotO == 0 && yRotO == 0 && xRot == 0 && yRot == 0) {
                mode = CAMERA_ROLL_ONLY;
            }
            cameraOnlyLayer &= mode == CAMERA_ROLL_ONLY;
            MemoryUtil.memPutFloat(address + 80, mode);
            MemoryUtil.memPutFloat(address + 84, facing.x);
            MemoryUtil.memPutFloat(address + 88, facing.y);
            MemoryUtil.memPutFloat(address + 92, facing.z);
            MemoryUtil.memPutFloat(address + 96, facing.w);
            // The vertex is assembled in the scratch area and then copied into the target buffer
            MemoryUtil.memCopy(address, bufferAddress, vertexSize);
            bufferAddress += vertexSize;
            written++;
        }
        // Stored for buildGlLayout, which ANDs the flags of all batches.
        batch.cameraOnly = cameraOnlyLayer;
        return written;
    }

    @Override
    public void prepareGlCompute(Context context, class_4184 camera, float deltaTick, class_243 cameraPos, int particleLimit,
                                 int transformFeedback, int targetBuffer) {
        ParticleStormShader.INSTANCE.setup(context.renderCameraOnly, camera, deltaTick, cameraPos);
        if (transformFeedback == 0) {
            long particleBytes = ParticleVertexFormats.IDENTITY_PARTICLE.getVertexSize() * 4L;
            Backends.glTf.glBindTransformFeedbackBufferRange(0, 0, targetBuffer, 0, particleBytes * particleLimit);
        }
    }

    @Override
    public ParticleLayout buildGlLayout(Context context, List<LayerBatch> batches, int particleLimit) {
        // Input vertices sit in two regions: ticked particles from tickOffset, and appended ones
        // from particleLimit + appendOffset. Each non-empty region becomes one multi-draw range,
        // and output slices follow draw order. Example with limit 1000: batch A with 10 ticked at
        // 0 and 2 appended at 0 gives ranges (0,10) and (1000,2) and slice A at 0 with count 12.
        // Batch B with 5 ticked at 10 then gives range (10,5) and slice B at 12.
        int size = batches.size();
        var slices = new Object2ReferenceOpenHashMap<IParticleRenderKey, ParticleLayout.Slice>(size);
        // At most two ranges per batch, hence capacity size × 2.
        var first = new IntArrayList((size << 1));
        var count = new IntArrayList((size << 1));
        int total = 0;
        // Reset each layout so that a batch which is not camera-only clears it for this frame.
        context.renderCameraOnly = true;
        for (LayerBatch baseBatch : batches) {
            var batch = (Batch) baseBatch;
            context.renderCameraOnly &= batch.cameraOnly;
            int tickCountInLayer = batch.tickCount;
            int appendCountInLayer = batch.appendCount;

            if (tickCountInLayer > 0) {
                first.add(batch.tickOffset);
                count.add(tickCountInLayer);
            }
            if (appendCountInLayer > 0) {
                first.add(particleLimit + batch.appendOffset);
                count.add(appendCountInLayer);
            }

            // Set even for empty batches, where it equals the running total.
            batch.targetOffset = total;
            int countInLayer = tickCountInLayer + appendCountInLayer;
            if (countInLayer > 0) {
                slices.put((IParticleRenderKey) batch.key, new ParticleLayout.Slice(batch.key.layer(), total, countInLayer));
                total += countInLayer;
            }
        }
        context.multiDrawFirst = first.toIntArray();
        context.multiDrawCount = count.toIntArray();
        return ParticleLayout.of(total, slices);
    }

    @Override
    public void drawGlCompute(
            Context context,
            class_4184 camera,
            float deltaTick,
            class_243 cameraPos,
            List<LayerBatch> batches,
            int particleLimit
    ) {
        // Each input vertex is drawn as a point. The transform-feedback varyings capture four
        // output vertices per point.
        Backends.gl.glMultiDrawArrays(GL11C.GL_POINTS, context.multiDrawFirst, context.multiDrawCount);
        // Records which shader variant ran, chosen by the same flag that prepareGlCompute used.
        ParticleStormCompat.lastGpuComputeShader = context.renderCameraOnly
                ? "facing_screen_quad.vert (simple)"
                : "common_quad.vert (complex)";
    }

    @Override
    public VkLayoutResult buildVkLayout(List<LayerBatch> batches, int particleLimit) {
        // Unlike the GL path, tick and append particles share one slice per batch. Work groups are
        // counted per region, so 100 ticked plus 10 appended gives 2 + 1 = 3 groups.
        var slices = new Object2ReferenceOpenHashMap<IParticleRenderKey, ParticleLayout.Slice>(batches.size());
        int total = 0;
        int groups = 0;
        for (LayerBatch batch : batches) {
            batch.targetOffset = total;
            int count = batch.count();
            if (count > 0) {
                slices.put((IParticleRenderKey) batch.key, new ParticleLayout.Slice(batch.key.layer(), total, count));
                total += count;
            }
            groups += computeCount(batch.tickCount);
            groups += computeCount(batch.appendCount);
        }
        return new VkLayoutResult(ParticleLayout.of(total, slices), groups);
    }

    @Override
    public void dispatchVkBatches(
            Context context,
            long pipelineLayout,
            ByteBuffer constants,
            List<LayerBatch> batches,
            class_243 cameraPos,
            class_4184 camera,
            float deltaTick,
            int groupCount
    ) {
        class_243 position = camera.method_19326();
        Quaternionf rotation = camera.method_23767();
        // Offset from the render camera to the snapshot camera, with the same 0.0001 y nudge as
        // the GL shader's CameraOffset.
        constants.putFloat(28, (float) (cameraPos.field_1352 - position.field_1352));
        constants.putFloat(32, (float) (cameraPos.field_1351 - position.field_1351) + 0.0001F);
        constants.putFloat(36, (float) (cameraPos.field_1350 - position.field_1350));
        constants.putInt(40, 0);
        constants.putFloat(44, rotation.x);
        constants.putFloat(48, rotation.y);
        constants.putFloat(52, rotation.z);
        constants.putFloat(56, rotation.w);
        // Restricts the push to the first 60 bytes, whatever the buffer's capacity.
        constants.position(0).limit(getVkPushConstantSize());
        VkCommandBuffer commandBuffer = Renderer.getCommandBuffer();
        VK10.vkCmdPushConstants(commandBuffer, pipelineLayout, VK10.VK_SHADER_STAGE_COMPUTE_BIT, 0, constants);
        // groupCount comes from buildVkLayout's sum of 64-wide groups.
        VK10.vkCmdDispatch(commandBuffer, groupCount, 1, 1);
        ParticleStormCompat.lastGpuComputeShader = "vk_quad.spv (Vulkan)";
    }

    // Number of 64-wide work groups needed to cover the given particle count
    private static int computeCount(int particleCount) {
        // Rounds up, so 65 particles need 2 groups and 0 particles need 0 groups.
        return (particleCount + 64 - 1) / 64;
    }

    /**
     * State kept between the layout, extract and draw calls. facing is a scratch quaternion
     * overwritten for each particle, so one Context serves one extractBatch at a time.
     */
    public static class Context {
        final Quaternionf facing = new Quaternionf();
        boolean renderCameraOnly;
        int[] multiDrawFirst;
        int[] multiDrawCount;
    }

    /**
     * cameraOnly starts true and is only ever cleared by extractBatch.
     */
    private static final class Batch extends LayerBatch {
        boolean cameraOnly = true;

        Batch(IParticleBatchKey key) {
            super(key);
        }
    }

}
