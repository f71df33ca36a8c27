// Stand-in for Immersive Portals' IEParticle: a particle's client level; the Particle stand-in implements it.
package qouteall.imm_ptl.core.mixin.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Declares one ClientLevel getter.
 */
public interface IEParticle {
    ClientLevel portal_getWorld();
}
