/*
 * On the particle thread, answers the container's two sublevel queries from a copy of the backing
 * list instead of calling the originals. queryIntersecting keeps entries whose bounding box
 * intersects the given bounds. getAllSubLevels keeps every non-null entry. Both return a new
 * unmodifiable list each call. Other threads reach the original methods unchanged.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.mixin.compat.sable;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;

import fabric.fun.qu_an.minecraft.asyncparticles.client.util.ThreadUtil;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ReferenceArrayList;

import java.util.Collections;
import java.util.List;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * 粒子线程可能在 sublevel 增删时读取 allSubLevels；这里在粒子线程上为只读查询提供一次快照。
 */
@Mixin(value = SubLevelContainer.class, remap = false)
public abstract class MixinSubLevelContainer {
    @Shadow
    @Final
    private List<SubLevel> allSubLevels;

    @WrapMethod(method = "queryIntersecting")
    private Iterable<SubLevel> queryIntersectingSafely(BoundingBox3dc bounds, Operation<Iterable<SubLevel>> original) {
        if (!ThreadUtil.isOnParticleThread()) {
            return original.call(bounds);
        }
        Object[] elements;
        int size;
        // The shadowed field is read once into a local, so the whole scan works on one list
        // reference.
        List<SubLevel> allSubLevels = this.allSubLevels;
        if (allSubLevels instanceof ReferenceArrayList<?> list) {
            // For fastutil array lists the backing array is read directly. The size is capped at
            // the array's length so the loop never indexes past it; for example, a size of 10 with
            // an 8-slot array reads 8.
            elements = list.elements();
            size = Math.min(list.size(), elements.length);
        } else if (allSubLevels instanceof ObjectArrayList<?> list) {
            elements = list.elements();
            size = Math.min(list.size(), elements.length);
        } else {
            // Any other list type is copied with toArray, and the copy's length is the count.
            elements = allSubLevels.toArray();
            size = elements.length;
        }
        List<SubLevel> intersecting = new ReferenceArrayList<>(size);
        for (int i = 0; i < size; i++) {
            SubLevel subLevel = (SubLevel) elements[i];
            // Null slots are skipped before the intersection test, so a cleared entry never
            // reaches boundingBox().
            if (subLevel != null && subLevel.boundingBox().intersects(bounds)) {
                intersecting.add(subLevel);
            }
        }
        // Wrapped so callers cannot change the snapshot; it is a fresh list and never the
        // container's own.
        return Collections.unmodifiableList(intersecting);
    }

    @WrapMethod(method = "getAllSubLevels")
    private List<? extends SubLevel> getAllSubLevelsSafely(Operation<List<? extends SubLevel>> original) {
        if (!ThreadUtil.isOnParticleThread()) {
            return original.call();
        }
        // Unlike queryIntersecting, this copies whatever list the original getter returns rather
        // than the shadowed field.
        List<? extends SubLevel> allSubLevels = original.call();
        Object[] elements;
        int size;
        if (allSubLevels instanceof ReferenceArrayList<?> list) {
            elements = list.elements();
            size = Math.min(list.size(), elements.length);
        } else if (allSubLevels instanceof ObjectArrayList<?> list) {
            elements = list.elements();
            size = Math.min(list.size(), elements.length);
        } else {
            elements = allSubLevels.toArray();
            size = elements.length;
        }
        List<SubLevel> subLevels = new ReferenceArrayList<>(size);
        for (int i = 0; i < size; i++) {
            SubLevel subLevel = (SubLevel) elements[i];
            // Same rules as above, with null entries dropped and no bounds filter.
            if (subLevel != null) {
                subLevels.add(subLevel);
            }
        }
        return Collections.unmodifiableList(subLevels);
    }
}
