/*
 * A hit result that also carries the ship's ship-to-world matrix, so callers holding ship-space
 * position and face can map them into the world; clipShip in VSClientUtils builds it.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client;

import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_243;
import net.minecraft.class_3965;

import org.joml.Matrix4dc;

/** A block hit on a ship: position and face in ship space; shipToWorld takes them into the world. */
public class ShipHitResult extends class_3965 {
    public final Matrix4dc shipToWorld;

    public ShipHitResult(class_243 location, class_2350 direction, class_2338 blockPos, boolean inside, Matrix4dc shipToWorld) {
        super(location, direction, blockPos, inside);
        this.shipToWorld = shipToWorld;
    }
}
