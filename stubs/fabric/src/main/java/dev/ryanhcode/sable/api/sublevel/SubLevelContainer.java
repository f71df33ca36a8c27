// Stand-in for Sable's SubLevelContainer: a level's sub-levels, in a list the game thread changes.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;

import it.unimi.dsi.fastutil.objects.ReferenceArrayList;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.class_638;

public class SubLevelContainer {
    private static final Map<class_638, SubLevelContainer> CONTAINERS = Collections.synchronizedMap(new WeakHashMap<>());

    private final List<SubLevel> allSubLevels = new ReferenceArrayList<>();

    public static SubLevelContainer getContainer(class_638 level) {
        return CONTAINERS.computeIfAbsent(level, l -> new SubLevelContainer());
    }

    public void add(SubLevel subLevel) {
        this.allSubLevels.add(subLevel);
    }

    public void remove(SubLevel subLevel) {
        this.allSubLevels.remove(subLevel);
        subLevel.markRemoved();
    }

    public Iterable<SubLevel> queryIntersecting(BoundingBox3dc bounds) {
        return this.allSubLevels.stream().filter(subLevel -> subLevel.boundingBox().intersects(bounds)).toList();
    }

    public List<? extends SubLevel> getAllSubLevels() {
        return this.allSubLevels;
    }
}
