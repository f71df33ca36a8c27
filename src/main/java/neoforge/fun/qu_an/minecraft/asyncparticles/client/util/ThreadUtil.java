/*
 * Thread tests and hand-off for client code: the main thread is the one the client instance owns,
 * and a particle thread is told only by its name's prefix.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.util;

import net.minecraft.client.Minecraft;

/** The main thread is the client's; the particle thread is told by its name, as AssertionUtil does. */
public final class ThreadUtil {
    public static boolean isOnMainThread() {
        return Minecraft.getInstance().isSameThread();
    }

    public static boolean isOnParticleThread() {
        return Thread.currentThread().getName().startsWith("AsyncParticleRenderer");
    }

    /**
     * Fails at once with the calling thread's name rather than letting main-thread-only work run
     * elsewhere.
     */
    public static void assertOnMainThread() {
        if (!isOnMainThread()) {
            throw new IllegalStateException("Must be called on the main thread, not " + Thread.currentThread().getName());
        }
    }

    /** Runs the task later on the client's main thread. */
    public static void enqueueClientTask(Runnable task) {
        Minecraft.getInstance().execute(task);
    }
}
