// Stand-in for Valkyrien Skies' ClientShip: a ship seen by the client. Its blocks are the level's
// blocks at ship-space (shipyard) positions; its transform places them in the world.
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
