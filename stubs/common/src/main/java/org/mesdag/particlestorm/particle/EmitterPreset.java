// Stand-in for ParticleStorm's EmitterPreset: the emitter's local-space flags.
package org.mesdag.particlestorm.particle;

public class EmitterPreset {
    public boolean localPosition;
    public boolean localRotation;
}
