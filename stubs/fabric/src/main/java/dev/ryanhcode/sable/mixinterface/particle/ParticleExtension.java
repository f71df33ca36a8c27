// Stand-in for Sable's ParticleExtension: what Sable's particle mixin adds to Particle.
package dev.ryanhcode.sable.mixinterface.particle;

import dev.ryanhcode.sable.sublevel.SubLevel;

public interface ParticleExtension {
    SubLevel sable$getTrackingSubLevel();
}
