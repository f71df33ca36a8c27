/*
 * Each thread gets one mutable block position and one vector, made on its first get; all code on
 * that thread shares them, so a nested user can overwrite values still in use.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.util;

import net.minecraft.core.BlockPos;

import org.joml.Vector3d;

/** Scratch objects, one per thread, for short calculations that must not allocate. */
public final class GameUtil {
    public static final ThreadLocal<BlockPos.MutableBlockPos> SHARED_POS = ThreadLocal.withInitial(BlockPos.MutableBlockPos::new);
    public static final ThreadLocal<Vector3d> SHARED_VECTOR3D = ThreadLocal.withInitial(Vector3d::new);
}
