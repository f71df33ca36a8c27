// Stand-in for Sable's WaterOcclusionContainer: per level, what keeps water out of sub-levels.
package dev.ryanhcode.sable.sublevel.water_occlusion;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.multiplayer.ClientLevel;

public class WaterOcclusionContainer<L extends ClientLevel> {
    private static final Map<ClientLevel, WaterOcclusionContainer<?>> CONTAINERS = Collections.synchronizedMap(new WeakHashMap<>());

    public static WaterOcclusionContainer<?> getContainer(ClientLevel level) {
        return CONTAINERS.computeIfAbsent(level, l -> new WaterOcclusionContainer<>());
    }
}
