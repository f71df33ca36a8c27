// Stand-in for OpalLight's LightColorData: RGB packed as 16-bit channels (red at bit 32, green 16, blue 0).
package org.mesdag.opallight.light.color;

public final class LightColorData {
    private LightColorData() {
    }

    public static long pack(float red, float green, float blue) {
        return toChannel(red) << 32 | toChannel(green) << 16 | toChannel(blue);
    }

    public static float channel(long packed, int shift) {
        return ((packed >>> shift) & 0xFFFF) / 65535F;
    }

    private static long toChannel(float value) {
        return Math.round(Math.clamp(value, 0F, 1F) * 65535F);
    }
}
