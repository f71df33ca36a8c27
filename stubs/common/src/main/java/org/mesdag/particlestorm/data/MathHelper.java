// Stand-in for ParticleStorm's MathHelper: the rotation between two unit vectors.
package org.mesdag.particlestorm.data;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class MathHelper {
    private MathHelper() {
    }

    // The shortest rotation from one unit vector onto another; opposite ones get a half turn.
    public static Quaternionf setFromUnitVectors(Vector3f from, Vector3f to, Quaternionf out) {
        float r = from.dot(to) + 1;
        if (r < 1.0E-6F) {
            if (Math.abs(from.x) > Math.abs(from.z)) {
                out.set(-from.y, from.x, 0, 0);
            } else {
                out.set(0, -from.z, from.y, 0);
            }
        } else {
            out.set(from.y * to.z - from.z * to.y, from.z * to.x - from.x * to.z, from.x * to.y - from.y * to.x, r);
        }
        return out.normalize();
    }
}
