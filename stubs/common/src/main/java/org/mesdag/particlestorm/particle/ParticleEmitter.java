// Stand-in for ParticleStorm's ParticleEmitter: its preset and whether it works in local space.
package org.mesdag.particlestorm.particle;

public class ParticleEmitter {
    private final EmitterPreset preset;
    private final boolean localSpace;

    public ParticleEmitter(EmitterPreset preset, boolean localSpace) {
        this.preset = preset;
        this.localSpace = localSpace;
    }

    public EmitterPreset getPreset() {
        return preset;
    }

    public boolean isLocalSpace() {
        return localSpace;
    }
}
