// Stand-in for Valkyrien Skies' VSGameUtilsKt: the ship world of a client level.
package org.valkyrienskies.mod.common;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_638;

import org.valkyrienskies.core.api.world.ClientShipWorld;

public final class VSGameUtilsKt {
    private static final Map<class_638, ClientShipWorld> WORLDS = new WeakHashMap<>();

    private VSGameUtilsKt() {
    }

    public static synchronized ClientShipWorld getShipObjectWorld(class_638 level) {
        return WORLDS.computeIfAbsent(level, l -> new ClientShipWorld());
    }
}
