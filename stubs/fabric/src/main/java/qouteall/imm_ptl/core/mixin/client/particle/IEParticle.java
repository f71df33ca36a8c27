// Stand-in for Immersive Portals' IEParticle: the particle's client level. Immersive Portals puts
// it on Particle; here the Particle stand-in (class_703) implements it.
package qouteall.imm_ptl.core.mixin.client.particle;

import net.minecraft.class_638;

public interface IEParticle {
    class_638 portal_getWorld();
}
