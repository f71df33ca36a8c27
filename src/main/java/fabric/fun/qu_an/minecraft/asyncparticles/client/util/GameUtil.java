/*
 * Holds one mutable block position and one vector per thread.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.util;

import net.minecraft.class_2338;

import org.joml.Vector3d;

/** Scratch objects, one per thread, for short calculations that must not allocate. */
public final class GameUtil {
    /**
     * Callers get a shared mutable object, so they must not keep it across any call that might
     * take the same slot.
     */
    public static final ThreadLocal<class_2338.class_2339> SHARED_POS = ThreadLocal.withInitial(class_2338.class_2339::new);
    public static final ThreadLocal<Vector3d> SHARED_VECTOR3D = ThreadLocal.withInitial(Vector3d::new);
}
