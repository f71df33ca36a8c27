// Stand-in for OpalLight's LightColorSampler: block light colours interpolated trilinearly between
// the centres of the eight nearest blocks.
package org.mesdag.opallight.light.color;

import net.minecraft.class_1922;

public class LightColorSampler {
    // A block's packed colour, 0 for none.
    public interface Colors {
        long get(int x, int y, int z);
    }

    private final Colors colors;
    // Keeps the last cell's corners until the cell changes or clear().
    private final boolean cache;
    private final long[] corners = new long[8];
    private boolean cached;
    private int cellX;
    private int cellY;
    private int cellZ;

    public LightColorSampler(Colors colors, boolean cache) {
        this.colors = colors;
        this.cache = cache;
    }

    // Writes red, green and blue (0..1) at x, y, z into out; level and bx, by, bz go unread here.
    public void sample(class_1922 level, double x, double y, double z, int bx, int by, int bz, float[] out) {
        double fx = x - 0.5;
        double fy = y - 0.5;
        double fz = z - 0.5;
        int x0 = (int) Math.floor(fx);
        int y0 = (int) Math.floor(fy);
        int z0 = (int) Math.floor(fz);
        if (!cache || !cached || x0 != cellX || y0 != cellY || z0 != cellZ) {
            for (int i = 0; i < 8; i++) {
                corners[i] = colors.get(x0 + (i >> 2), y0 + (i >> 1 & 1), z0 + (i & 1));
            }
            cached = cache;
            cellX = x0;
            cellY = y0;
            cellZ = z0;
        }
        float tx = (float) (fx - x0);
        float ty = (float) (fy - y0);
        float tz = (float) (fz - z0);
        out[0] = out[1] = out[2] = 0;
        for (int i = 0; i < 8; i++) {
            long color = corners[i];
            if (color == 0) continue;
            float weight = ((i >> 2) == 1 ? tx : 1 - tx) * ((i >> 1 & 1) == 1 ? ty : 1 - ty) * ((i & 1) == 1 ? tz : 1 - tz);
            out[0] += weight * LightColorData.channel(color, 32);
            out[1] += weight * LightColorData.channel(color, 16);
            out[2] += weight * LightColorData.channel(color, 0);
        }
    }

    public void clear() {
        cached = false;
    }
}
