/*
 * Throws IllegalStateException whenever the current thread's name starts with
 * AsyncParticleRenderer.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.util;

public class AssertionUtil {

    public static void assertNotParticleThread() {

        if (Thread.currentThread().getName().startsWith("AsyncParticleRenderer")) {
            throw new IllegalStateException("Cannot call this method from the particle thread");
        }
    }
}
