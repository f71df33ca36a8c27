/*
 * Lets Sable's sub-level queries run on particle threads by returning a fresh unmodifiable copy
 * built from the list's backing array, filtered by bounding box for queryIntersecting; on any
 * other thread both wrapped methods defer to the original.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.mixin.compat.sable;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.BoundingBox3dc;
import dev.ryanhcode.sable.sublevel.SubLevel;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ReferenceArrayList;

import java.util.Collections;
import java.util.List;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.util.ThreadUtil;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/**
 * On particle threads, the sub-level list is read through its backing array and copied
 * into an unmodifiable snapshot instead of iterating the live list.
 */
@Mixin(value = SubLevelContainer.class, remap = false)
public abstract class MixinSubLevelContainer {
    @Shadow @Final private List<SubLevel> allSubLevels;

    @WrapMethod(method = "queryIntersecting")
    private Iterable<SubLevel> queryIntersectingSafely(BoundingBox3dc box, Operation<Iterable<SubLevel>> original) {
        if (!ThreadUtil.isOnParticleThread()) {
            return original.call(box);
        }

        Object[] elements;
        int size;
        var list = this.allSubLevels;
        // fastutil array lists expose their raw array, so elements are read by index without an
        // iterator; size is capped at the array length in case the size and the array were read
        // from different states.
        if (list instanceof ReferenceArrayList<SubLevel> referenceArrayList) {
            elements = referenceArrayList.elements();
            size = Math.min(referenceArrayList.size(), elements.length);
        } else if (list instanceof ObjectArrayList<SubLevel> objectArrayList) {
            elements = objectArrayList.elements();
            size = Math.min(objectArrayList.size(), elements.length);
        } else {
            // Other list types fall back to toArray, sized by its result.
            elements = list.toArray();
            size = elements.length;
        }

        List<SubLevel> intersecting = new ReferenceArrayList<>(size);
        for (int i = 0; i < size; i++) {
            SubLevel subLevel = (SubLevel) elements[i];
            // Null slots are skipped; e.g. elements [a, null, b] with size 3 and only b
            // intersecting gives [b].
            if (subLevel != null && subLevel.boundingBox().intersects(box)) {
                intersecting.add(subLevel);
            }
        }

        // The copy is wrapped so callers cannot change it, and later changes to the container do
        // not show in it.
        return Collections.unmodifiableList(intersecting);
    }

    @WrapMethod(method = "getAllSubLevels")
    private List<? extends SubLevel> getAllSubLevelsSafely(Operation<List<? extends SubLevel>> original) {
        if (!ThreadUtil.isOnParticleThread()) {
            return original.call();
        }

        // Here the original getter is called first and its result is copied the same way, dropping
        // nulls.
        var list = original.call();
        Object[] elements;
        int size;
        if (list instanceof ReferenceArrayList<?> referenceArrayList) {
            elements = referenceArrayList.elements();
            size = Math.min(referenceArrayList.size(), elements.length);
        } else if (list instanceof ObjectArrayList<?> objectArrayList) {
            elements = objectArrayList.elements();
            size = Math.min(objectArrayList.size(), elements.length);
        } else {
            elements = list.toArray();
            size = elements.length;
        }

        List<SubLevel> copied = new ReferenceArrayList<>(size);
        for (int i = 0; i < size; i++) {
            SubLevel subLevel = (SubLevel) elements[i];
            if (subLevel != null) {
                copied.add(subLevel);
            }
        }

        return Collections.unmodifiableList(copied);
    }
}
