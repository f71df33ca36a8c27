// Stand-in for OpalLight's LightDataLoader: the light profiles of blocks that emit coloured light.
// register(...) is the stand-in's way to give a block state a profile.
package org.mesdag.opallight.light.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2680;

import org.jetbrains.annotations.Nullable;

public class LightDataLoader {
    public static final LightDataLoader INSTANCE = new LightDataLoader();

    private final Map<class_2680, Profile> profiles = new ConcurrentHashMap<>();

    // Null when the state has no light profile of its own.
    public @Nullable Profile getProfile(class_2680 state) {
        return profiles.get(state);
    }

    public void register(class_2680 state, Profile profile) {
        profiles.put(state, profile);
    }

    /**
     * A block's own light colour, packed as in LightColorData.
     */
    public record Profile(long color) {
    }
}
