// Stand-in for Immersive Portals' IEParticle: a particle's client level; the Particle stand-in implements it.
package qouteall.imm_ptl.core.mixin.client.particle;

import net.minecraft.class_638;

public interface IEParticle {
    class_638 portal_getWorld();
}
