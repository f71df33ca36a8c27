/*
 * Thread checks and a hand-off to the client's main thread. isOnMainThread asks the client
 * instance, isOnParticleThread goes by the thread's name, assertOnMainThread throws when the first
 * is false, and enqueueClientTask passes work to the client's executor.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.util;

import net.minecraft.class_310;

/** The main thread is the client's; the particle thread is told by its name, as AssertionUtil does. */
public final class ThreadUtil {
    public static boolean isOnMainThread() {
        return class_310.method_1551().method_18854();
    }

    public static boolean isOnParticleThread() {
        // Any thread whose name starts with this prefix counts, whatever follows the prefix.
        return Thread.currentThread().getName().startsWith("AsyncParticleRenderer");
    }

    public static void assertOnMainThread() {
        if (!isOnMainThread()) {
            throw new IllegalStateException("Must be called on the main thread, not " + Thread.currentThread().getName());
        }
    }

    /** Runs the task later on the client's main thread. */
    public static void enqueueClientTask(Runnable task) {
        class_310.method_1551().execute(task);
    }
}
