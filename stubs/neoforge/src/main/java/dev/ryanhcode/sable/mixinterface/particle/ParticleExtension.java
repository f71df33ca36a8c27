// Stand-in for Sable's ParticleExtension: what Sable's particle mixin adds to Particle.
package dev.ryanhcode.sable.mixinterface.particle;

import dev.ryanhcode.sable.sublevel.SubLevel;

public interface ParticleExtension {
    /** The sub-level the particle moves in, or null. */
    SubLevel sable$getTrackingSubLevel();
}
