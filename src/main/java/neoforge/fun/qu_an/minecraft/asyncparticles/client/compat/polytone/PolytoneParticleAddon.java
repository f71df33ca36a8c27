/*
 * Declares two boolean queries that Polytone-aware particles must answer.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.polytone;

public interface PolytoneParticleAddon {
    boolean asyncparticles$canRenderFast();

    boolean asyncparticles$shouldLockTickAndRender();
}
