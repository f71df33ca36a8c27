// Stand-in for Sable's ClientSubLevel: a client sub-level with the factor scaling sky light inside it.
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

    public int scaleSkyLight(int skyLight) {
        return (int) (skyLight * this.skyLightScale);
    }
}
