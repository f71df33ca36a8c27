/*
 * Both public methods loop over every loaded ship. Each maps its world-space input into that
 * ship's space with worldToShip, runs the test there, and maps what it keeps back with
 * shipToWorld. Motion clipping passes each ship the motion left by the ships before it. Ray
 * clipping keeps the single nearest hit across all ships. It gathers candidate boxes with shapes,
 * intersects each with clipBox, and uses FACES to turn the entry axis and the ray's sign into the
 * face that was hit.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_3959;
import net.minecraft.class_638;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4dc;
import org.joml.Vector3d;
import org.valkyrienskies.core.api.ships.ClientShip;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

/**
 * Collision and ray tests against Valkyrien Skies ships, whose blocks sit in the level at
 * ship-space positions: boxes and rays are taken into each ship's space and back.
 */
public final class VSClientUtils {
    /**
     * Widens the cell range in shapes so that a range ending exactly on a cell boundary takes the
     * cells on both sides. For example, a minimum of 2.0 floors to 1 and a maximum of 3.0 floors
     * to 3.
     */
    private static final double EPSILON = 1.0E-7;
    // Face entered when moving along x, y, z: positive, negative.
    private static final class_2350[][] FACES = {
            {class_2350.field_11039, class_2350.field_11034},
            {class_2350.field_11033, class_2350.field_11036},
            {class_2350.field_11043, class_2350.field_11035}};

    private VSClientUtils() {
    }

    /** The motion clipped by each loaded ship in turn, or null when no ship clips it. */
    @Nullable
    public static class_243 entityMovColShipOnly(@Nullable class_1297 entity, class_243 motion, class_238 box, class_638 level) {
        // Holds the running motion across ships; each clipping ship overwrites it, and the next
        // ship starts from the result.
        Vector3d worldMotion = new Vector3d(motion.field_1352, motion.field_1351, motion.field_1350);
        boolean clipped = false;
        for (ClientShip ship : VSGameUtilsKt.getShipObjectWorld(level).getLoadedShips()) {
            Matrix4dc worldToShip = ship.getTransform().getWorldToShip();
            // On a turned ship this bounding box is a little larger than the particle's.
            Vector3d min = new Vector3d();
            Vector3d max = new Vector3d();
            // transformAab gives the axis-aligned bounds of the transformed box.
            worldToShip.transformAab(box.field_1323, box.field_1322, box.field_1321, box.field_1320, box.field_1325, box.field_1324, min, max);
            // transformDirection leaves out the translation, which suits a motion vector.
            Vector3d shipMotion = worldToShip.transformDirection(worldMotion, new Vector3d());
            class_243 shipMove = new class_243(shipMotion.x, shipMotion.y, shipMotion.z);
            // The ship's blocks lie in the level, so Minecraft's collision runs in ship space.
            class_243 shipClipped = class_1297.method_20736(entity, shipMove, new class_238(min.x, min.y, min.z, max.x, max.y, max.z), level, List.of());
            // Only a changed motion is mapped back, so ships that don't clip leave worldMotion
            // untouched.
            if (!shipClipped.equals(shipMove)) {
                // Writes straight into worldMotion; the box itself is not moved between ships.
                ship.getTransform().getShipToWorld().transformDirection(shipClipped.field_1352, shipClipped.field_1351, shipClipped.field_1350, worldMotion);
                clipped = true;
            }
        }
        // null tells the caller that no ship clipped, which is distinct from a motion clipped to
        // zero.
        return clipped ? new class_243(worldMotion.x, worldMotion.y, worldMotion.z) : null;
    }

    /**
     * The nearest hit of the ray on a ship's block (or fluid, unless the context leaves fluids
     * out), or null. Position and face in ship space; location in world space if transformToWorld.
     */
    @Nullable
    public static ShipHitResult clipShip(class_638 level, class_3959 context, boolean transformToWorld) {
        boolean fluids = context.field_17554 != class_3959.class_242.field_1348;
        ShipHitResult best = null;
        // The ray parameter survives the transforms, so hits on different ships compare by it.
        double bestT = Double.MAX_VALUE;
        for (ClientShip ship : VSGameUtilsKt.getShipObjectWorld(level).getLoadedShips()) {
            Matrix4dc worldToShip = ship.getTransform().getWorldToShip();
            Vector3d from = toShip(worldToShip, context.method_17750());
            // The end point is transformed on its own and then subtracted, so delta is a
            // ship-space vector while t keeps its meaning along the segment.
            Vector3d delta = toShip(worldToShip, context.method_17747()).sub(from);
            // A zero-length ray meets nothing, as in Minecraft's clip.
            if (delta.lengthSquared() == 0.0) continue;
            // shapes only looks at cells within the box spanned by the segment.
            class_238 range = new class_238(from.x, from.y, from.z, from.x + delta.x, from.y + delta.y, from.z + delta.z);
            for (class_238 target : shapes(level, range, fluids)) {
                double[] hit = clipBox(from, delta, target);
                // A hit at or beyond bestT is skipped, so on a tie the box found first is kept.
                if (hit == null || hit[0] >= bestT) {
                    continue;
                }
                bestT = hit[0];
                // location = from + t * delta, in ship space.
                Vector3d location = delta.mul(hit[0], new Vector3d()).add(from);
                // Each box lies within its block's cell.
                class_243 centre = target.method_1005();
                class_2338 pos = class_2338.method_49637(centre.field_1352, centre.field_1351, centre.field_1350);
                if (transformToWorld) {
                    // Only the location is converted; pos and the face stay in ship space.
                    ship.getTransform().getShipToWorld().transformPosition(location);
                }
                int axis = (int) hit[1];
                best = new ShipHitResult(new class_243(location.x, location.y, location.z),
                        FACES[axis][delta.get(axis) < 0.0 ? 1 : 0], pos, hit[0] == 0.0, ship.getTransform().getShipToWorld());
            }
        }
        return best;
    }

    private static Vector3d toShip(Matrix4dc worldToShip, class_243 point) {
        return worldToShip.transformPosition(point.field_1352, point.field_1351, point.field_1350, new Vector3d());
    }

    /** Block collision boxes touching range; with fluids set, a fluid counts as a full block. */
    private static List<class_238> shapes(class_638 level, class_238 range, boolean fluids) {
        List<class_238> boxes = new ArrayList<>();
        // Every cell the widened range touches adds its boxes, placed at that cell's coordinates.
        for (int x = floor(range.field_1323 - EPSILON); x <= floor(range.field_1320 + EPSILON); x++) {
            for (int y = floor(range.field_1322 - EPSILON); y <= floor(range.field_1325 + EPSILON); y++) {
                for (int z = floor(range.field_1321 - EPSILON); z <= floor(range.field_1324 + EPSILON); z++) {
                    class_2338 pos = new class_2338(x, y, z);
                    class_265 shape = level.method_8320(pos).method_26220(level, pos);
                    if (shape.method_1110() && fluids && !level.method_8316(pos).method_15769()) {
                        shape = class_259.method_1077();
                    }
                    boxes.addAll(shape.method_1096(x, y, z).method_1090());
                }
            }
        }
        return boxes;
    }

    private static int floor(double value) {
        return (int) Math.floor(value);
    }

    private static double min(int axis, class_238 box) {
        return axis == 0 ? box.field_1323 : axis == 1 ? box.field_1322 : box.field_1321;
    }

    private static double max(int axis, class_238 box) {
        return axis == 0 ? box.field_1320 : axis == 1 ? box.field_1325 : box.field_1324;
    }

    /** Slab test of from + t * delta (t in 0..1) on box: {entering t, 0 if inside; entry axis}, or null on a miss. */
    private static double @Nullable [] clipBox(Vector3d from, Vector3d delta, class_238 box) {
        double enter = Double.NEGATIVE_INFINITY;
        double exit = Double.POSITIVE_INFINITY;
        // Any non-zero delta component raises enter above negative infinity, so this default is
        // replaced; clipShip skips zero-length rays.
        int enterAxis = 1;
        for (int axis = 0; axis < 3; axis++) {
            double start = from.get(axis);
            double d = delta.get(axis);
            // A ray parallel to this axis either lies inside the slab for its whole length or
            // misses the box.
            if (d == 0.0) {
                if (start < min(axis, box) || start > max(axis, box)) return null;
                continue;
            }
            // t0 and t1 are where the ray crosses the two planes; a negative d swaps them, which
            // the min and max below undo. For example, start 0, d 2 and a box spanning 1 to 1.5
            // give 0.5 and 0.75.
            double t0 = (min(axis, box) - start) / d;
            double t1 = (max(axis, box) - start) / d;
            // The strict comparison keeps the earlier axis on ties.
            if (Math.min(t0, t1) > enter) {
                enter = Math.min(t0, t1);
                enterAxis = axis;
            }
            exit = Math.min(exit, Math.max(t0, t1));
        }
        // A miss happens when the slabs don't overlap, when the box lies behind the start, or when
        // it begins past the end of the segment (enter above 1).
        if (enter > exit || exit < 0.0 || enter > 1.0) return null;
        return new double[]{Math.max(enter, 0.0), enterAxis};
    }
}
