// Stand-in for Sable's read-only box of doubles: bounds and the overlap test.
package dev.ryanhcode.sable.companion.math;

public interface BoundingBox3dc {
    double minX();

    double minY();

    double minZ();

    double maxX();

    double maxY();

    double maxZ();

    // Boxes that only touch do not intersect.
    default boolean intersects(BoundingBox3dc other) {
        return this.minX() < other.maxX() && this.maxX() > other.minX()
                && this.minY() < other.maxY() && this.maxY() > other.minY()
                && this.minZ() < other.maxZ() && this.maxZ() > other.minZ();
    }
}
