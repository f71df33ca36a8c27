/*
 * Renders particles with OpenGL transform feedback. A tick packs each batch's records into native
 * staging memory, and flushBufferAndSwap uploads them and builds the layout. compute runs the
 * pipeline's vertex program over the input with rasterization off, capturing four vertices per
 * particle into the output buffer, and render draws a layer's slice of that buffer with a shared
 * quad index buffer. Pending and active batch lists stay separate until the swap, and computed and
 * lastCondition let repeated compute calls with the same view reuse the last output.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.opengl;

import com.mojang.blaze3d.systems.RenderSystem;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IComputeReuseCondition;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleBatchKey;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleRenderer;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.LayerBatch;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.ParticleLayout;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.ParticleVertexFormat;
import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.ParticleVertexFormats;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.opengl.GL15C;
import org.lwjgl.opengl.GL30C;
import org.lwjgl.system.MemoryUtil;

/**
 * OpenGL renderer: transform feedback expands each input vertex into a quad of the output buffer;
 * render draws a layer's slice.
 */
public class GlTfParticleRenderer<C> implements IParticleRenderer {
    private final IGlParticlePipeline<C> pipeline;
    private final C state;
    private final ParticleVertexFormat inputFormat;
    private final int stride;
    /**
     * Native block of one record's size, passed to extractBatch. It does not depend on capacity,
     * so only close frees it.
     */
    private final long scratch;
    private int capacity;
    /**
     * Native memory for capacity input records, rebuilt on resize.
     */
    private long staging;
    private int inputBuffer;
    private int inputVao;
    private int outputBuffer;
    private int indexBuffer;
    private int outputVao;

    /**
     * Batches being built this tick; they become batches at flushBufferAndSwap.
     */
    private List<LayerBatch> pendingBatches = new ArrayList<>();
    private int pendingCount;
    private List<LayerBatch> batches = new ArrayList<>();
    /**
     * Camera position the tick's records were written for, passed to compute alongside the current
     * camera.
     */
    private Vec3 snapshotCamPos;
    @Nullable
    private ParticleLayout layout;
    @Nullable
    private ParticleLayout computed;
    @Nullable
    private IComputeReuseCondition lastCondition;

    public GlTfParticleRenderer(int capacity, IGlParticlePipeline<C> pipeline) {
        this.pipeline = pipeline;
        // The pipeline's own GL state, passed back on every pipeline call.
        this.state = pipeline.createGlState();
        this.inputFormat = pipeline.getInputFormat();
        this.stride = inputFormat.getVertexSize();
        this.scratch = MemoryUtil.nmemAlloc(stride);
        allocate(capacity);
    }

    private void allocate(int capacity) {
        this.capacity = capacity;
        // Staging holds only the tick region: capacity records.
        staging = MemoryUtil.nmemAlloc((long) capacity * stride);
        // Saved here and restored at the end, so building the VAOs leaves the game's bound vertex
        // array unchanged.
        int previousVao = GL30C.glGetInteger(GL30C.GL_VERTEX_ARRAY_BINDING);
        // Input: the tick region, then the append region from index capacity on.
        inputVao = GL30C.glGenVertexArrays();
        GL30C.glBindVertexArray(inputVao);
        inputBuffer = GL15C.glGenBuffers();
        GL15C.glBindBuffer(GL15C.GL_ARRAY_BUFFER, inputBuffer);
        // Twice capacity records: capacity for the tick region, then capacity for the append
        // region. For example, capacity 256 with a 68-byte stride gives 34816 bytes.
        GL15C.glBufferData(GL15C.GL_ARRAY_BUFFER, 2L * capacity * stride, GL15C.GL_STREAM_DRAW);
        inputFormat.glSetupBufferState();
        // Output: four vertices a particle, drawn as two triangles 0 1 2, 2 3 0 like Minecraft's quads.
        outputVao = GL30C.glGenVertexArrays();
        GL30C.glBindVertexArray(outputVao);
        outputBuffer = GL15C.glGenBuffers();
        GL15C.glBindBuffer(GL15C.GL_ARRAY_BUFFER, outputBuffer);
        // Four 28-byte vertices per particle, so 256 particles take 28672 bytes.
        GL15C.glBufferData(GL15C.GL_ARRAY_BUFFER, 4L * capacity * ParticleVertexFormats.IDENTITY_PARTICLE.getVertexSize(), GL15C.GL_DYNAMIC_COPY);
        ParticleVertexFormats.IDENTITY_PARTICLE.glSetupBufferState();
        // Six indices per particle. For example, particle 1 uses vertices 4 to 7 as 4 5 6 and 6 7
        // 4.
        int[] indices = new int[capacity * 6];
        for (int i = 0, v = 0; i < indices.length; i += 6, v += 4) {
            indices[i] = v;
            indices[i + 1] = v + 1;
            indices[i + 2] = v + 2;
            indices[i + 3] = v + 2;
            indices[i + 4] = v + 3;
            indices[i + 5] = v;
        }
        indexBuffer = GL15C.glGenBuffers();
        // The element buffer binding is stored in outputVao, which is bound above, so render only
        // has to bind that VAO.
        GL15C.glBindBuffer(GL15C.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
        GL15C.glBufferData(GL15C.GL_ELEMENT_ARRAY_BUFFER, indices, GL15C.GL_STATIC_DRAW);
        GL30C.glBindVertexArray(previousVao);
    }

    private void free() {
        GL30C.glDeleteVertexArrays(inputVao);
        GL30C.glDeleteVertexArrays(outputVao);
        GL15C.glDeleteBuffers(inputBuffer);
        GL15C.glDeleteBuffers(outputBuffer);
        GL15C.glDeleteBuffers(indexBuffer);
        // scratch is not freed here; close frees it.
        MemoryUtil.nmemFree(staging);
    }

    @Override
    public void prepareBuffer() {
        // A new list rather than clear, because after the last swap batches is this same list, and
        // clearing it would empty the data being drawn.
        pendingBatches = new ArrayList<>();
        pendingCount = 0;
    }

    @Override
    public void tick(Vec3 cameraPos, Map<ParticleRenderType, ? extends Collection<TextureSheetParticle>> particlesByLayer) {
        // The pipeline regroups the render layers into its own batch keys.
        for (Map.Entry<IParticleBatchKey, Collection<TextureSheetParticle>> entry : pipeline.groupParticles(particlesByLayer).entrySet()) {
            LayerBatch batch = pipeline.createBatch(entry.getKey(), cameraPos);
            // Batches lie back to back in staging. For example, batches of 10 and 5 records get
            // tickOffset 0 and 10, and pendingCount ends at 15.
            batch.tickOffset = pendingCount;
            // The write starts at the batch's byte position, stride bytes per record, and the
            // returned count advances the next batch's position.
            batch.tickCount = pipeline.extractBatch(state, entry.getValue(), batch, scratch,
                    staging + (long) pendingCount * stride, cameraPos, false);
            pendingCount += batch.tickCount;
            pendingBatches.add(batch);
        }
    }

    /** Uploads the tick region for compute and render. */
    @Override
    public void flushBufferAndSwap(Vec3 cameraPos) {
        GL15C.glBindBuffer(GL15C.GL_ARRAY_BUFFER, inputBuffer);
        // Only the bytes written this tick are uploaded, to the start of the tick region.
        GL15C.nglBufferSubData(GL15C.GL_ARRAY_BUFFER, 0, (long) pendingCount * stride, staging);
        batches = pendingBatches;
        snapshotCamPos = cameraPos;
        layout = pipeline.buildGlLayout(state, batches, capacity);
        // Output and reuse condition belong to the old data, so the next compute must run in full.
        computed = null;
        lastCondition = null;
    }

    @Override
    public void beginFrame(float partialTick) {
        // Each frame starts without output, so awaitCompute returns null until compute runs in
        // this frame.
        computed = null;
        lastCondition = null;
    }

    @Override
    public void compute(Camera camera, float partialTick) {
        // Returns when there is no data, or when the view still matches the last pass; in the
        // second case computed is kept as it was.
        if (layout == null || lastCondition != null && lastCondition.matches(camera, partialTick)) return;
        // Cleared first, so a pass that finds nothing to compute leaves no stale output behind.
        computed = null;
        lastCondition = pipeline.prepareView(state, batches, camera, partialTick);
        // No condition means nothing to compute for this view, so computed stays null and render
        // draws nothing.
        if (lastCondition == null) return;
        int previousVao = GL30C.glGetInteger(GL30C.GL_VERTEX_ARRAY_BINDING);
        int previousProgram = GL30C.glGetInteger(GL30C.GL_CURRENT_PROGRAM);
        GL30C.glBindVertexArray(inputVao);
        // The vertices are only captured, never rasterized.
        GL30C.glEnable(GL30C.GL_RASTERIZER_DISCARD);
        // Receives offset 0 and outputBuffer, the buffer the feedback writes into.
        pipeline.prepareGlCompute(state, camera, partialTick, snapshotCamPos, capacity, 0, outputBuffer);
        // Points, because each input vertex is one particle record, which the varyings expand into
        // four output vertices.
        GL30C.glBeginTransformFeedback(GL30C.GL_POINTS);
        pipeline.drawGlCompute(state, camera, partialTick, snapshotCamPos, batches, capacity);
        GL30C.glEndTransformFeedback();
        GL30C.glDisable(GL30C.GL_RASTERIZER_DISCARD);
        // The output is unbound from the feedback target, and the previous program and VAO are
        // restored, so the game's GL state is as it was before.
        GL30C.glBindBufferBase(GL30C.GL_TRANSFORM_FEEDBACK_BUFFER, 0, 0);
        GL30C.glUseProgram(previousProgram);
        GL30C.glBindVertexArray(previousVao);
        computed = layout;
    }

    /** GL orders the draws after the transform feedback, so there is nothing to wait for. */
    @Override
    @Nullable
    public ParticleLayout awaitCompute() {
        return computed;
    }

    /** Draws the layer's slice with the shader RenderSystem holds. */
    @Override
    public void render(ParticleRenderType layer) {
        // Nothing is drawn when this frame has no compute output.
        if (computed == null) return;
        // renderKey maps the layer to the key the layout used; a missing slice means the layer has
        // no particles here.
        ParticleLayout.Slice slice = computed.getSlice(pipeline.renderKey(layer));
        if (slice == null) return;
        ShaderInstance shader = RenderSystem.getShader();
        int previousVao = GL30C.glGetInteger(GL30C.GL_VERTEX_ARRAY_BINDING);
        shader.apply();
        GL30C.glBindVertexArray(outputVao);
        // Particle counts become index counts at 6 indices per particle and 4 bytes per index. For
        // example, offset 10 and count 3 draw 18 indices starting at byte 240.
        GL30C.glDrawElements(GL30C.GL_TRIANGLES, slice.count() * 6, GL30C.GL_UNSIGNED_INT, slice.offset() * 6L * Integer.BYTES);
        shader.clear();
        GL30C.glBindVertexArray(previousVao);
    }

    /** True while no data is swapped in: before the first tick and after reset. */
    @Override
    public boolean isShouldSkip() {
        return layout == null;
    }

    @Override
    public void reset() {
        batches = new ArrayList<>();
        layout = null;
        computed = null;
        lastCondition = null;
    }

    @Override
    public void resize(int capacity) {
        // Reset comes first, because the layout and the batch offsets refer to the old buffers.
        reset();
        free();
        allocate(capacity);
    }

    @Override
    public void close() {
        reset();
        free();
        // scratch lives as long as the renderer, so it is freed only here.
        MemoryUtil.nmemFree(scratch);
    }
}
