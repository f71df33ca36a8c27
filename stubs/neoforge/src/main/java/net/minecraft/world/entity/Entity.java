// Stand-in for Minecraft's Entity: only the static collideBoundingBox, done as
// Minecraft does it: Y first, then the smaller of X/Z, against the block collision shapes and the given shapes.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity {
    public static Vec3 collideBoundingBox(Entity entity, Vec3 movement, AABB box, Level level,
                                         List<VoxelShape> shapes) {
        List<AABB> boxes = new ArrayList<>();
        for (VoxelShape shape : shapes) {
            boxes.addAll(shape.toAabbs());
        }
        AABB range = box.expandTowards(movement.x, movement.y, movement.z);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(range.minX - 1.0E-7); x <= (int) Math.floor(range.maxX + 1.0E-7); x++) {
            for (int y = (int) Math.floor(range.minY - 1.0E-7); y <= (int) Math.floor(range.maxY + 1.0E-7); y++) {
                for (int z = (int) Math.floor(range.minZ - 1.0E-7); z <= (int) Math.floor(range.maxZ + 1.0E-7); z++) {
                    pos.set(x, y, z);
                    VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
                    if (!shape.isEmpty()) {
                        boxes.addAll(shape.move(x, y, z).toAabbs());
                    }
                }
            }
        }
        if (boxes.isEmpty()) {
            return movement;
        }
        double dx = movement.x;
        double dy = movement.y;
        double dz = movement.z;
        if (dy != 0.0) {
            dy = collide(1, box, boxes, dy);
            if (dy != 0.0) box = box.move(0, dy, 0);
        }
        boolean zFirst = Math.abs(dx) < Math.abs(dz);
        if (zFirst && dz != 0.0) {
            dz = collide(2, box, boxes, dz);
            if (dz != 0.0) box = box.move(0, 0, dz);
        }
        if (dx != 0.0) {
            dx = collide(0, box, boxes, dx);
            if (!zFirst && dx != 0.0) box = box.move(dx, 0, 0);
        }
        if (!zFirst && dz != 0.0) {
            dz = collide(2, box, boxes, dz);
        }
        return new Vec3(dx, dy, dz);
    }

    // Clips the move along one axis (0 x, 1 y, 2 z) against every box that overlaps on the other two axes.
    private static double collide(int axis, AABB box, List<AABB> boxes, double delta) {
        for (AABB other : boxes) {
            if (Math.abs(delta) < 1.0E-7) return 0.0;
            if (overlaps(axis == 0 ? 1 : 0, box, other) && overlaps(axis == 2 ? 1 : 2, box, other)) {
                if (delta > 0 && max(axis, box) - 1.0E-7 <= min(axis, other)) {
                    delta = Math.min(delta, min(axis, other) - max(axis, box));
                } else if (delta < 0 && min(axis, box) + 1.0E-7 >= max(axis, other)) {
                    delta = Math.max(delta, max(axis, other) - min(axis, box));
                }
            }
        }
        return Math.abs(delta) < 1.0E-7 ? 0.0 : delta;
    }

    private static boolean overlaps(int axis, AABB a, AABB b) {
        return max(axis, a) - 1.0E-7 > min(axis, b) && min(axis, a) + 1.0E-7 < max(axis, b);
    }

    private static double min(int axis, AABB b) {
        return axis == 0 ? b.minX : axis == 1 ? b.minY : b.minZ;
    }

    private static double max(int axis, AABB b) {
        return axis == 0 ? b.maxX : axis == 1 ? b.maxY : b.maxZ;
    }
}
