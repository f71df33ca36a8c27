/*
 * Predicts the light color of a block being destroyed, for destruction particles. prepare copies
 * the cached colors of the 3x3x3 block around it and, if the center has none, estimates one from
 * the six neighbours. The class also serves as a block view that reports the replacement state at
 * the destroyed position and forwards other positions to the level, so the sampler and the face
 * checks treat the block as already replaced. sample then returns 8-bit RGB only for points inside
 * that block; every call reuses the same fields, so each prepare overwrites the last and clear
 * drops the level and replacement.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.compat.opallight;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;

import net.minecraft.class_1922;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_2680;
import net.minecraft.class_3532;
import net.minecraft.class_3558;
import net.minecraft.class_3610;
import net.minecraft.class_4076;
import net.minecraft.class_638;

import org.mesdag.opallight.light.color.LightColorData;
import org.mesdag.opallight.light.color.LightColorSampler;
import org.mesdag.opallight.light.engine.LightColorCache;

public class OpalLightDestructionSampler implements class_1922, LightColorSampler.Colors {
    private static final class_2350[] DIRECTIONS = class_2350.values();
    /**
     * Package-private so OpalLightCompat can match particle levels; null when not prepared.
     */
    class_638 level;
    private final class_2338.class_2339 pos = new class_2338.class_2339();
    private final class_2338.class_2339 samplePos = new class_2338.class_2339();
    private class_2680 replacement;
    /**
     * Indexed x * 9 + y * 3 + z with offsets 0..2 from pos minus one, so index 13 is the destroyed
     * block itself.
     */
    private final long[] colors = new long[27];
    private final float[] sampled = new float[3];
    private final LightColorSampler sampler = new LightColorSampler(this, true);

    void prepare(class_638 level, class_2338 pos, class_2680 destroyedState, LightColorCache cache) {
        this.level = level;
        this.pos.method_10103(pos.method_10263(), pos.method_10264(), pos.method_10260());
        var current = level.method_8320(pos);
        // If the level still holds the destroyed state, the replacement is derived from that
        // state's fluid; otherwise the level's current state is used.
        replacement = current == destroyedState ? destroyedState.method_26227().method_15759() : current;
        // Copy the 3x3x3 neighbourhood of light colors around the destroyed block
        for (int x = 0; x < 3; x++) {
            for (int y = 0; y < 3; y++) {
                for (int z = 0; z < 3; z++) {
                    samplePos.method_10103(pos.method_10263() + x - 1, pos.method_10264() + y - 1, pos.method_10260() + z - 1);
                    long color = 0;
                    // Positions failing either level check, or lacking a section, stay 0.
                    if (!level.method_31606(samplePos) && level.method_22340(samplePos)) {
                        var section = cache.getSection(class_4076.method_18685(samplePos.method_10263() >> 4, samplePos.method_10264() >> 4, samplePos.method_10260() >> 4));
                        color = section == null ? 0 : section.get(samplePos.method_10063());
                    }
                    colors[x * 9 + y * 3 + z] = color;
                }
            }
        }
        // The center is predicted only when it has no cached color and the replacement's value
        // here is below 15; samplePos is reused as scratch.
        if (colors[13] == 0 && replacement.method_26193(this, pos) < 15) {
            colors[13] = predictCenter(samplePos);
        }
    }

    void clear() {
        sampler.clear();
        level = null;
        replacement = null;
    }

    public int sample(double x, double y, double z) {
        // Any point outside the destroyed block gets 0, meaning no stored color.
        if (class_3532.method_15357(x) != pos.method_10263() || class_3532.method_15357(y) != pos.method_10264()
            || class_3532.method_15357(z) != pos.method_10260()) {
            return 0;
        }
        sampler.sample(this, x, y, z, pos.method_10263(), pos.method_10264(), pos.method_10260(), sampled);
        // Channels are scaled to 0..255, e.g. (1, 0.5, 0) gives 0xFF8000, the inverse of
        // OpalLightCompat.unpackColor.
        return Math.round(sampled[0] * 255) << 16 | Math.round(sampled[1] * 255) << 8 | Math.round(sampled[2] * 255);
    }

    @Override
    public long get(int x, int y, int z) {
        // Offsets relative to the grid corner, e.g. x = pos.x + 1 gives dx 2; anything outside the
        // grid reads as 0.
        int dx = x - pos.method_10263() + 1;
        int dy = y - pos.method_10264() + 1;
        int dz = z - pos.method_10260() + 1;
        return dx < 0 || dx > 2 || dy < 0 || dy > 2 || dz < 0 || dz > 2 ? 0 : colors[dx * 9 + dy * 3 + dz];
    }

    private long predictCenter(class_2338.class_2339 neighbor) {
        float red = 0;
        float green = 0;
        float blue = 0;
        float strength = 0;
        for (var direction : DIRECTIONS) {
            neighbor.method_25505(pos, direction);
            long color = get(neighbor.method_10263(), neighbor.method_10264(), neighbor.method_10260());
            if (color == 0) {
                continue;
            }
            var adjacent = method_8320(neighbor);
            // A neighbour counts only if its own value is below 15 and the face shapes of the
            // replacement and the neighbour on the shared side fail this test.
            if (adjacent.method_26193(this, neighbor) < 15
                && !class_259.method_20713(
                class_3558.method_51562(this, pos, replacement, direction),
                class_3558.method_51562(this, neighbor, adjacent, direction.method_10153())
            )) {
                float r = LightColorData.channel(color, 32);
                float g = LightColorData.channel(color, 16);
                float b = LightColorData.channel(color, 0);
                red += r;
                green += g;
                blue += b;
                strength = Math.max(strength, Math.max(r, Math.max(g, b)));
            }
        }
        float peak = Math.max(red, Math.max(green, blue));
        // The sum is rescaled so its top channel is the brightest single neighbour channel times
        // 0.93333334: neighbours (1, 0, 0) and (0, 1, 0) sum to (1, 1, 0) and yield about (0.933,
        // 0.933, 0); with none counted, scale is 0 and the result is black.
        float scale = peak == 0 ? 0 : strength * 0.93333334F / peak;
        return LightColorData.pack(red * scale, green * scale, blue * scale);
    }

    @Override
    public class_2680 method_8320(class_2338 pos) {
        // The destroyed position reports the replacement, everything else the live level.
        return this.pos.equals(pos) ? replacement : level.method_8320(pos);
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        // The destroyed position has no block entity.
        return this.pos.equals(pos) ? null : level.method_8321(pos);
    }

    @Override
    public class_3610 method_8316(class_2338 pos) {
        // Derived from method_8320 so the fluid also follows the replacement.
        return method_8320(pos).method_26227();
    }

    @Override
    public int method_31605() {
        return level.method_31605();
    }

    @Override
    public int method_31607() {
        return level.method_31607();
    }
}
