// Stand-in for Immersive Portals' IEParticle: the particle's client level. Immersive Portals puts
// it on Particle; here the Particle stand-in implements it.
package qouteall.imm_ptl.core.mixin.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;

public interface IEParticle {
    ClientLevel portal_getWorld();
}
