// Stand-in for Sable's ClientSubLevel: a sub-level as the client sees it, with the factor that
// scales the sky light read inside it.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.Pose3d;

import net.minecraft.client.multiplayer.ClientLevel;

public class ClientSubLevel extends SubLevel {
    private final double skyLightScale;

    public ClientSubLevel(ClientLevel level, Pose3d pose, BoundingBox3d boundingBox, double skyLightScale) {
        super(level, pose, boundingBox);
        this.skyLightScale = skyLightScale;
    }

    /** E.g. 15 with a scale of 0.4 gives 6. */
    public int scaleSkyLight(int skyLight) {
        return (int) (skyLight * this.skyLightScale);
    }
}
