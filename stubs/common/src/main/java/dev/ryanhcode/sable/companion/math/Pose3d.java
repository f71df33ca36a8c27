// Stand-in for Sable's pose: where a sub-level's plot sits; world = orientation * local + position.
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

    public Vector3d transformPositionInverse(Vector3d position) {
        return this.orientation.transformInverse(position.sub(this.position));
    }
}
