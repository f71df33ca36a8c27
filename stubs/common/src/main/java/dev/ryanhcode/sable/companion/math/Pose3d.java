// Stand-in for Sable's pose (companion math): where a sub-level's plot sits in the world, as a
// position and an orientation; world = orientation * local + position.
package dev.ryanhcode.sable.companion.math;

import org.joml.Quaterniond;
import org.joml.Quaterniondc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

public class Pose3d {
    private final Vector3d position;
    private final Quaterniond orientation;

    public Pose3d(Vector3dc position, Quaterniondc orientation) {
        this.position = new Vector3d(position);
        this.orientation = new Quaterniond(orientation);
    }

    /** Turns a world position into the plot's local one, in place. */
    public Vector3d transformPositionInverse(Vector3d position) {
        return this.orientation.transformInverse(position.sub(this.position));
    }
}
