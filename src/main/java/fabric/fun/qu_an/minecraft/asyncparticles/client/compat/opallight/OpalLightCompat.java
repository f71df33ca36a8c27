/*
 * Tints particle vertex colors and raises their block light from a colored light cache. apply
 * reads the level's live cache when called on the main thread; other threads read a Snapshot that
 * capture builds on the main thread (the section maps plus sky and ambient values), sampled
 * through a per-thread Sampler. beginDestroy and endDestroy bracket a block destruction: between
 * them the shared destruction sampler is prepared, and cacheDestructionColor stores its predicted
 * color on each matching particle. A later non-append apply, with prediction enabled, uses that
 * stored color instead of sampling and clears it.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.compat.opallight;

import fabric.fun.qu_an.minecraft.asyncparticles.client.config.ConfigHelper;
import fabric.fun.qu_an.minecraft.asyncparticles.client.util.ParticleThreadLocal;
import fabric.fun.qu_an.minecraft.asyncparticles.client.util.ThreadUtil;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4076;
import net.minecraft.class_5253;
import net.minecraft.class_638;
import net.minecraft.class_703;
import net.minecraft.class_727;

import org.lwjgl.system.MemoryUtil;
import org.mesdag.opallight.light.color.LightColorData;
import org.mesdag.opallight.light.color.LightColorSampler;
import org.mesdag.opallight.light.data.LightDataLoader;
import org.mesdag.opallight.light.engine.LightColorCache;

public final class OpalLightCompat {
    /**
     * Each thread gets its own Sampler because a Sampler keeps the snapshot and a scratch array in
     * fields during a call.
     */
    private static final ParticleThreadLocal<Sampler> SAMPLERS = ParticleThreadLocal.withInitial(ThreadUtil::isOnMainThread, Sampler::new);
    /**
     * One shared instance, valid only between beginDestroy and endDestroy.
     */
    public static final OpalLightDestructionSampler DESTRUCTION_SAMPLER = new OpalLightDestructionSampler();
    /**
     * Volatile so other threads see the Snapshot the main thread last published; null means no
     * colors are available.
     */
    private static volatile Snapshot snapshot;

    // Expands an 8-bit-per-channel RGB value into the 16-bit-per-channel packed light color
    private static long unpackColor(int rgb) {
        // Each 8-bit channel times 257 fills 16 bits, e.g. 0xFF8000 gives red 65535, green 32896
        // and blue 0; an input of 0 gives 0, which apply treats as no stored color.
        return ((rgb >>> 16) & 0xFF) * 257L << 32 | ((rgb >>> 8) & 0xFF) * 257L << 16 | (rgb & 0xFF) * 257L;
    }

    public static void beginDestroy(class_638 level, class_2338 pos, class_2680 state) {
        // Prepares only when the state passes these four checks, has no light profile of its own
        // and the level's color cache is not empty.
        if (!state.method_26215() && state.method_26213() == 0 && state.method_26193(level, pos) > 0 && LightDataLoader.INSTANCE.getProfile(state) == null) {
            var colors = LightColorCache.get(level);
            if (!colors.isEmpty()) {
                try {
                    DESTRUCTION_SAMPLER.prepare(level, pos, state, colors);
                } catch (RuntimeException | Error e) {
                    // Clearing on failure leaves level null, so a half-prepared sampler never
                    // matches particles in cacheDestructionColor.
                    DESTRUCTION_SAMPLER.clear();
                    throw e;
                }
            }
        }
    }

    public static void endDestroy() {
        DESTRUCTION_SAMPLER.clear();
    }

    public static void cacheDestructionColor(class_703 particle) {
        // The level match means the sampler is prepared for this particle's level; it returns 0
        // for particles outside the destroyed block.
        if (DESTRUCTION_SAMPLER.level == particle.field_3851 && particle instanceof class_727) {
            ((OpalLightParticleAddon) particle).asyncparticles$setCachedColor(DESTRUCTION_SAMPLER.sample(particle.field_3874, particle.field_3854, particle.field_3871));
        }
    }

    public static void capture() {
        ThreadUtil.assertOnMainThread();
        var level = class_310.method_1551().field_1687;
        var colors = LightColorCache.get(level);
        if (colors.isEmpty()) {
            clear();
            return;
        }
        Long2ObjectOpenHashMap<Long2LongOpenHashMap> sections = new Long2ObjectOpenHashMap<>();
        // Collects each section map by its key so other threads can look up colors without the
        // live cache.
        colors.forEachSection(key -> sections.put(key, colors.getSection(key)));
        // Same formula as the main-thread branch of apply, so both paths agree: a value of 0 gives
        // 0.05 and 1 gives 1.0.
        float skyBrightness = level.method_23789() > 0 ? 1 : level.method_23783(1) * 0.95F + 0.05F;
        float ambientLight = level.method_8597().comp_656();
        // Published as one object so a reader never sees fields from two captures.
        snapshot = new Snapshot(level, sections, skyBrightness, ambientLight);
    }

    public static void clear() {
        snapshot = null;
    }

    public static void apply(class_703 particle, boolean append, long address) {
        var level = particle.field_3851;
        double x = particle.field_3874;
        double y = particle.field_3854;
        double z = particle.field_3871;
        var addon = (OpalLightParticleAddon) particle;
        int cachedColor = addon.asyncparticles$getCachedColor();
        // A non-append call uses the stored color once and resets it; the local copy still holds
        // it for this call.
        if (!append && cachedColor != 0) {
            addon.asyncparticles$setCachedColor(0);
        }
        long color;
        float skyBrightness;
        float ambientLight;
        if (ThreadUtil.isOnMainThread()) {
            var colors = LightColorCache.get(level);
            if (colors.isEmpty()) {
                return;
            }
            // With prediction off, or no stored color, initialColor is 0 and the cache is sampled;
            // a sample of 0 leaves the vertices untouched.
            long initialColor = ConfigHelper.isOpalLightDestructionColorPrediction() ? unpackColor(cachedColor) : 0;
            if (initialColor != 0) {
                color = initialColor;
            } else {
                color = colors.sample(x, y, z);
                if (color == 0) {
                    return;
                }
            }
            skyBrightness = level.method_23789() > 0 ? 1 : level.method_23783(1) * 0.95F + 0.05F;
            ambientLight = level.method_8597().comp_656();
        } else {
            Snapshot current = snapshot;
            // A missing snapshot or one from another level leaves the vertices untouched.
            if (current == null || current.level() != level) {
                return;
            }
            long initialColor = ConfigHelper.isOpalLightDestructionColorPrediction() ? unpackColor(cachedColor) : 0;
            if (initialColor != 0) {
                color = initialColor;
            } else {
                color = SAMPLERS.get().sample(current, x, y, z);
                if (color == 0) {
                    return;
                }
            }
            skyBrightness = current.skyBrightness();
            ambientLight = current.ambientLight();
        }
        float red = LightColorData.channel(color, 32);
        float green = LightColorData.channel(color, 16);
        float blue = LightColorData.channel(color, 0);
        float strength = Math.max(red, Math.max(green, blue));
        // Smoothstep over strength 0 to 0.2: strength 0.1 gives edge 0.5 and opacity 0.5; strength
        // 0.2 or more gives 1.
        float edge = Math.clamp(strength / 0.2F, 0, 1);
        float opacity = edge * edge * (3 - 2 * edge);
        float tint = 0.35F * opacity;
        // The strongest channel keeps multiplier 1 and weaker ones drop by up to 35%: for color
        // (1, 0, 0) green and blue become 0.65.
        red = 1 - tint * (strength - red);
        green = 1 - tint * (strength - green);
        blue = 1 - tint * (strength - blue);
        // Vertex data: two packed colors at offsets 48 and 52, packed light at offset 56
        long oldColor = address + 48;
        long newColor = address + 52;
        // Both packed colors get the same multipliers.
        MemoryUtil.memPutInt(oldColor, tint(MemoryUtil.memGetInt(oldColor), red, green, blue));
        MemoryUtil.memPutInt(newColor, tint(MemoryUtil.memGetInt(newColor), red, green, blue));
        int light = MemoryUtil.memGetInt(address + 56);
        // The upper 16 bits are scaled by 240 and clamped to 0..1.
        float sky = class_3532.method_15363((light >>> 16) / 240F, 0, 1);
        // The curve sky / (4 - 3 * sky) maps 0.5 to 0.2, and the result is scaled by
        // skyBrightness; visibility falls as this brightness rises.
        float brightness = class_3532.method_16439(ambientLight, sky / (4 - 3 * sky), 1) * skyBrightness;
        float visibility = 1 - class_3532.method_15363(brightness, 0, 1);
        // Up to 12 block light, e.g. strength 1, opacity 1 and visibility 0.5 give 6, shifted into
        // the block-light field as 96.
        int blockLight = Math.round(class_3532.method_15363(strength, 0, 1) * 12 * opacity * visibility) << 4;
        // The upper half is kept and block light can only rise, never drop below its existing
        // value.
        MemoryUtil.memPutInt(address + 56, light & 0xFFFF0000 | Math.max(light & 0xFFFF, blockLight));
    }

    private static int tint(int color, float red, float green, float blue) {
        // Alpha is kept; each of the other three channels is multiplied by its factor and rounded
        // before repacking.
        int alpha = class_5253.class_8045.method_48342(color);
        return class_5253.class_8045.method_48344(alpha,
            Math.round(class_5253.class_8045.method_48347(color) * blue),
            Math.round(class_5253.class_8045.method_48346(color) * green),
            Math.round(class_5253.class_8045.method_48345(color) * red)
        );
    }

    private record Snapshot(
        class_638 level,
        Long2ObjectOpenHashMap<Long2LongOpenHashMap> sections,
        float skyBrightness,
        float ambientLight
    ) {
    }

    /**
     * Serves Snapshot sections to the sampler; current is set only for the duration of one sample
     * call.
     */
    private static final class Sampler implements LightColorSampler.Colors {
        private final LightColorSampler sampler = new LightColorSampler(this, false);
        private final float[] sampled = new float[3];
        private Snapshot current;

        @Override
        public long get(int x, int y, int z) {
            // The section key uses block coordinates shifted by 4; a missing section reads as 0.
            var section = current.sections().get(class_4076.method_18685(x >> 4, y >> 4, z >> 4));
            return section == null ? 0 : section.get(class_2338.method_10064(x, y, z));
        }

        private long sample(Snapshot snapshot, double x, double y, double z) {
            current = snapshot;
            try {
                sampler.sample(snapshot.level(), x, y, z, class_3532.method_15357(x), class_3532.method_15357(y), class_3532.method_15357(z), sampled);
                return LightColorData.pack(sampled[0], sampled[1], sampled[2]);
            } finally {
                // Cleared in finally so the Sampler holds no snapshot after the call, even on
                // failure.
                current = null;
            }
        }
    }
}
