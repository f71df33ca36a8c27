/*
 * Makes a sub-level plot's getBoundingBox never return null by swapping a null result for the
 * shared empty box, so callers can always test against a box.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.mixin.compat.sable;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.ryanhcode.sable.companion.math.BoundingBox3i;
import dev.ryanhcode.sable.companion.math.BoundingBox3ic;
import dev.ryanhcode.sable.sublevel.plot.LevelPlot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = LevelPlot.class, remap = false)
public abstract class MixinLevelPlot {
    @ModifyReturnValue(method = "getBoundingBox", at = @At("RETURN"))
    private BoundingBox3ic fallbackIfUnloaded(final BoundingBox3ic bounds) {
        // Non-null bounds pass through unchanged.
        return bounds != null ? bounds : BoundingBox3i.EMPTY;
    }
}
