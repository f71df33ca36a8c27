// Stand-in for OpalLight's LightColorCache: a client level's block light colours per chunk section;
// set(...) places them.
package org.mesdag.opallight.light.engine;

import it.unimi.dsi.fastutil.longs.Long2LongOpenHashMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.LongConsumer;

import net.minecraft.class_2338;
import net.minecraft.class_3532;
import net.minecraft.class_4076;
import net.minecraft.class_638;

import org.mesdag.opallight.light.color.LightColorData;
import org.mesdag.opallight.light.color.LightColorSampler;

public class LightColorCache {
    private static final Map<class_638, LightColorCache> CACHES = Collections.synchronizedMap(new WeakHashMap<>());

    private final class_638 level;
    // Section key (class_4076.method_18685) -> block key (class_2338.method_10063) -> packed colour.
    private final Long2ObjectOpenHashMap<Long2LongOpenHashMap> sections = new Long2ObjectOpenHashMap<>();
    private final float[] sampled = new float[3];
    private final LightColorSampler sampler = new LightColorSampler(this::get, false);

    private LightColorCache(class_638 level) {
        this.level = level;
    }

    public static LightColorCache get(class_638 level) {
        return CACHES.computeIfAbsent(level, LightColorCache::new);
    }

    public boolean isEmpty() {
        return sections.isEmpty();
    }

    public void forEachSection(LongConsumer action) {
        sections.keySet().forEach(action);
    }

    public Long2LongOpenHashMap getSection(long sectionKey) {
        return sections.get(sectionKey);
    }

    public long sample(double x, double y, double z) {
        sampler.sample(level, x, y, z, class_3532.method_15357(x), class_3532.method_15357(y), class_3532.method_15357(z), sampled);
        return LightColorData.pack(sampled[0], sampled[1], sampled[2]);
    }

    // 0 removes the colour.
    public void set(class_2338 pos, long color) {
        long sectionKey = class_4076.method_18685(pos.method_10263() >> 4, pos.method_10264() >> 4, pos.method_10260() >> 4);
        if (color != 0) {
            sections.computeIfAbsent(sectionKey, k -> new Long2LongOpenHashMap()).put(pos.method_10063(), color);
            return;
        }
        Long2LongOpenHashMap section = sections.get(sectionKey);
        if (section != null) {
            section.remove(pos.method_10063());
            if (section.isEmpty()) sections.remove(sectionKey);
        }
    }

    private long get(int x, int y, int z) {
        Long2LongOpenHashMap section = sections.get(class_4076.method_18685(x >> 4, y >> 4, z >> 4));
        return section == null ? 0 : section.get(class_2338.method_10064(x, y, z));
    }
}
