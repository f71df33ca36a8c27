/*
 * Gives a GPU pipeline everything it writes into a particle's vertex record through plain getters:
 * previous and current position, roll and colour, size and light at a partial tick, and sprite UV
 * bounds. postTick ends the exchange once the record has been written.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.addon;

/** What the GPU pipelines read from a particle to write its vertex record. */
public interface GpuParticleAddon {
    double asyncparticles$getXo();

    double asyncparticles$getYo();

    double asyncparticles$getZo();

    double asyncparticles$getX();

    double asyncparticles$getY();

    double asyncparticles$getZ();

    float asyncparticles$getQuadSize(float partialTick);

    /** The colour at the previous tick, packed. */
    int asyncparticles$getOColor();

    /** The colour now, given the previous one. */
    int asyncparticles$getColor(int oColor);

    float asyncparticles$getORoll();

    float asyncparticles$getRoll();

    /** The packed light last stored for the particle. */
    int asyncparticles$getCachedLight();

    /** The packed light at a partial tick. */
    int asyncparticles$getGpuLightCoords(float partialTick);

    float asyncparticles$getU0();

    float asyncparticles$getV0();

    float asyncparticles$getU1();

    float asyncparticles$getV1();

    /** Called once the pipeline has written the particle's record at address. */
    void asyncparticles$postTick(long address, boolean append);
}
