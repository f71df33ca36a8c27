package neoforge.fun.qu_an.minecraft.asyncparticles.client.config;

/** When the GPU compute pass of a frame runs. */
public enum ComputeExecutionStage {
    /** At the start of the frame, from the frame hook. */
    FRAME_START,
    /** Right before each GPU layer is drawn. */
    PARTICLE_RENDERING
}
