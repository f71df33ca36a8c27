// Stand-in for Valkyrien Skies' ClientShip: its blocks are the level's at ship-space positions,
// placed in the world by its transform.
package org.valkyrienskies.core.api.ships;

import org.joml.Matrix4dc;
import org.valkyrienskies.core.api.ships.properties.ShipTransform;

public class ClientShip {
    private final ShipTransform transform;

    public ClientShip(Matrix4dc shipToWorld) {
        this.transform = new ShipTransform(shipToWorld);
    }

    public ShipTransform getTransform() {
        return transform;
    }
}
