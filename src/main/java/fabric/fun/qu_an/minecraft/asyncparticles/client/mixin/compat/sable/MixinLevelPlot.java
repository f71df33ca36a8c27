/*
 * Wraps the plot's bounding-box getter so it never returns null: a null result becomes
 * BoundingBox3i.EMPTY, and an empty box is handed back instead, so callers that read or intersect
 * the bounds need no null check.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.mixin.compat.sable;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * LevelPlot 的 bounds 可能为 null；这里对 null bounds 返回空包围盒作为中性值。
 */
@Mixin(value = LevelPlot.class, remap = false)
public abstract class MixinLevelPlot {
    @ModifyReturnValue(method = "getBoundingBox", at = @At("RETURN"))
    private BoundingBox3ic fallbackIfUnloaded(BoundingBox3ic bounds) {
        return bounds != null ? bounds : BoundingBox3i.EMPTY;
    }
}
