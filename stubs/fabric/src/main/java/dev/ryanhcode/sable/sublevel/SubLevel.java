// Stand-in for Sable's SubLevel: blocks kept in a plot of its level, placed in the world by its pose.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.companion.math.Pose3d;

import net.minecraft.class_638;

public abstract class SubLevel {
    private final class_638 level;
    private final Pose3d pose;
    private final BoundingBox3d boundingBox;
    private volatile boolean removed;

    protected SubLevel(class_638 level, Pose3d pose, BoundingBox3d boundingBox) {
        this.level = level;
        this.pose = pose;
        this.boundingBox = boundingBox;
    }

    public BoundingBox3dc boundingBox() {
        return this.boundingBox;
    }

    public Pose3d logicalPose() {
        return this.pose;
    }

    // The level holding the plot.
    public class_638 getLevel() {
        return this.level;
    }

    public boolean isRemoved() {
        return this.removed;
    }

    public void markRemoved() {
        this.removed = true;
    }
}
