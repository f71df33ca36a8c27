// Stand-in for Valkyrien Skies' ShipTransform: a ship's ship-to-world transform and its inverse.
package org.valkyrienskies.core.api.ships.properties;

import org.joml.Matrix4d;
import org.joml.Matrix4dc;

public class ShipTransform {
    private final Matrix4dc shipToWorld;
    private final Matrix4dc worldToShip;

    public ShipTransform(Matrix4dc shipToWorld) {
        this.shipToWorld = new Matrix4d(shipToWorld);
        this.worldToShip = shipToWorld.invert(new Matrix4d());
    }

    public Matrix4dc getShipToWorld() {
        return shipToWorld;
    }

    public Matrix4dc getWorldToShip() {
        return worldToShip;
    }
}
