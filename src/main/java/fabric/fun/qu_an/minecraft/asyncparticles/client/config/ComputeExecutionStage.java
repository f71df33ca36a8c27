package fabric.fun.qu_an.minecraft.asyncparticles.client.config;

/**
 * When the GPU compute pass of a frame runs.
 */
public enum ComputeExecutionStage {
    /** From the frame hook, at the start of the frame, ahead of the draw. */
    FRAME_START,
    /** Right before each GPU layer is drawn. */
    PARTICLE_RENDERING
}
