// Stand-in for Minecraft's Entity (class_1297): the static collideBoundingBox (method_20736), Y first as Minecraft does; eye position and view for the camera.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_1297 {
    // Stand-in fields: where the entity's eyes are and where it looks, as the camera's setup reads them.
    public class_243 eyePosition = class_243.field_1353;
    public float yRot;
    public float xRot;

    /**
     * No world-border shape joins the boxes, unlike Minecraft, which adds it when the box nears
     * the border.
     */
    public static class_243 method_20736(class_1297 entity, class_243 movement, class_238 box, class_1937 level,
                                         List<class_265> shapes) {
        List<class_238> boxes = new ArrayList<>();
        for (class_265 shape : shapes) {
            boxes.addAll(shape.method_1090());
        }
        class_238 range = box.method_1012(movement.field_1352, movement.field_1351, movement.field_1350);
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int x = (int) Math.floor(range.field_1323 - 1.0E-7); x <= (int) Math.floor(range.field_1320 + 1.0E-7); x++) {
            for (int y = (int) Math.floor(range.field_1322 - 1.0E-7); y <= (int) Math.floor(range.field_1325 + 1.0E-7); y++) {
                for (int z = (int) Math.floor(range.field_1321 - 1.0E-7); z <= (int) Math.floor(range.field_1324 + 1.0E-7); z++) {
                    pos.method_10103(x, y, z);
                    // The entity is never consulted: this context-free shape can differ from
                    // Minecraft's entity-aware one, as for scaffolding or powder snow.
                    class_265 shape = level.method_8320(pos).method_26220(level, pos);
                    if (!shape.method_1110()) {
                        boxes.addAll(shape.method_1096(x, y, z).method_1090());
                    }
                }
            }
        }
        if (boxes.isEmpty()) {
            return movement;
        }
        double dx = movement.field_1352;
        double dy = movement.field_1351;
        double dz = movement.field_1350;
        if (dy != 0.0) {
            dy = collide(1, box, boxes, dy);
            if (dy != 0.0) box = box.method_989(0, dy, 0);
        }
        boolean zFirst = Math.abs(dx) < Math.abs(dz);
        if (zFirst && dz != 0.0) {
            dz = collide(2, box, boxes, dz);
            if (dz != 0.0) box = box.method_989(0, 0, dz);
        }
        if (dx != 0.0) {
            dx = collide(0, box, boxes, dx);
            if (!zFirst && dx != 0.0) box = box.method_989(dx, 0, 0);
        }
        if (!zFirst && dz != 0.0) {
            dz = collide(2, box, boxes, dz);
        }
        return new class_243(dx, dy, dz);
    }

    // axis: 0 x, 1 y, 2 z
    private static double collide(int axis, class_238 box, List<class_238> boxes, double delta) {
        for (class_238 other : boxes) {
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

    private static boolean overlaps(int axis, class_238 a, class_238 b) {
        return max(axis, a) - 1.0E-7 > min(axis, b) && min(axis, a) + 1.0E-7 < max(axis, b);
    }

    private static double min(int axis, class_238 b) {
        return axis == 0 ? b.field_1323 : axis == 1 ? b.field_1322 : b.field_1321;
    }

    private static double max(int axis, class_238 b) {
        return axis == 0 ? b.field_1320 : axis == 1 ? b.field_1325 : b.field_1324;
    }
}
