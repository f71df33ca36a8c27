// Stand-in for Sable's SubLevelContainer: the sub-levels of one level, in a list that the game
// thread changes as they are added and removed.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;

import it.unimi.dsi.fastutil.objects.ReferenceArrayList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.multiplayer.ClientLevel;

public class SubLevelContainer {
    private static final Map<ClientLevel, SubLevelContainer> CONTAINERS = Collections.synchronizedMap(new WeakHashMap<>());

    private final List<SubLevel> allSubLevels = new ReferenceArrayList<>();

    public static SubLevelContainer getContainer(ClientLevel level) {
        return CONTAINERS.computeIfAbsent(level, l -> new SubLevelContainer());
    }

    public void add(SubLevel subLevel) {
        this.allSubLevels.add(subLevel);
    }

    public void remove(SubLevel subLevel) {
        this.allSubLevels.remove(subLevel);
        subLevel.markRemoved();
    }

    /** The sub-levels whose bounds intersect the given ones, read from the live list. */
    public Iterable<SubLevel> queryIntersecting(BoundingBox3dc bounds) {
        List<SubLevel> intersecting = new ArrayList<>();
        for (SubLevel subLevel : this.allSubLevels) {
            if (subLevel.boundingBox().intersects(bounds)) {
                intersecting.add(subLevel);
            }
        }
        return intersecting;
    }

    /** The live list itself. */
    public List<? extends SubLevel> getAllSubLevels() {
        return this.allSubLevels;
    }
}
