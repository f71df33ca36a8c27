// Stand-in for Sable's WaterOcclusionContainer: per level, what keeps water out of sub-levels.
package dev.ryanhcode.sable.sublevel.water_occlusion;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_638;

public class WaterOcclusionContainer<L extends class_638> {
    private static final Map<class_638, WaterOcclusionContainer<?>> CONTAINERS = Collections.synchronizedMap(new WeakHashMap<>());

    public static WaterOcclusionContainer<?> getContainer(class_638 level) {
        return CONTAINERS.computeIfAbsent(level, l -> new WaterOcclusionContainer<>());
    }
}
