/*
 * Checks which thread names AssertionUtil.assertNotParticleThread refuses: runOn calls it on a new
 * thread with the given name and returns what it threw, or null if nothing was thrown.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

class AssertionUtilTest {
    /**
     * Catching Throwable captures errors as well as exceptions, and join before get makes the read
     * happen after the thread has finished.
     */
    static Throwable runOn(String threadName) throws InterruptedException {
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                AssertionUtil.assertNotParticleThread();
            } catch (Throwable t) {
                thrown.set(t);
            }
        }, threadName);
        thread.start();
        thread.join();
        return thrown.get();
    }

    @Test
    void onlyThreadsNamedAsTheParticleThreadAreRefused() throws InterruptedException {
        assertInstanceOf(IllegalStateException.class, runOn("AsyncParticleRenderer-2"));
        // The same text placed after a prefix passes, so the check depends on where the text
        // stands in the name, not only on its presence.
        assertNull(runOn("Worker AsyncParticleRenderer"));
    }
}
