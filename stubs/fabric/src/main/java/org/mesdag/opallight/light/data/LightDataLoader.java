// Stand-in for OpalLight's LightDataLoader: the light profiles of blocks that emit coloured light;
// no block has one here.
package org.mesdag.opallight.light.data;

import net.minecraft.class_2680;

import org.jetbrains.annotations.Nullable;

public class LightDataLoader {
    public static final LightDataLoader INSTANCE = new LightDataLoader();

    public @Nullable Profile getProfile(class_2680 state) {
        return null;
    }

    // A block's own light colour, packed as in LightColorData.
    public record Profile(long color) {
    }
}
