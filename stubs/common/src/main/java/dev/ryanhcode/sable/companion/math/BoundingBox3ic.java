// Stand-in for Sable's read-only box of block coordinates; nothing reads its bounds.
package dev.ryanhcode.sable.companion.math;

public interface BoundingBox3ic {
}
