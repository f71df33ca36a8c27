/*
 * Rejects calls made on threads whose names start with AsyncParticleRenderer by throwing
 * IllegalStateException; other threads return normally.
 */
package forge.fun.qu_an.minecraft.asyncparticles.client.util;

public class AssertionUtil {
    public static void assertNotParticleThread() {
        if (Thread.currentThread().getName().startsWith("AsyncParticleRenderer")) {
            throw new IllegalStateException("Cannot call this method from the particle thread");
        }
    }
}
