/*
 * Checks how ParticleStormCompat resets its state around a class_310 instance. A release called
 * off the thread that built the instance only takes effect when that instance runs its queued
 * tasks. A level change through method_1481 resets lastGpuComputeShader at once, and close gives
 * the static renderer a single close call and then nulls it.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleRenderer;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_638;

import org.junit.jupiter.api.Test;

class ParticleStormCompatLifecycleTest {
    @Test
    void releaseOffTheMainThreadRunsLaterOnIt() throws InterruptedException {
        class_310 minecraft = new class_310();
        try {
            ParticleStormCompat.lastGpuComputeShader = "test";
            Thread thread = new Thread(ParticleStormCompat::release);
            thread.start();
            // The join makes sure release has fully returned, so the unchanged value below shows
            // that the reset was queued rather than applied.
            thread.join();
            assertEquals("test", ParticleStormCompat.lastGpuComputeShader);
            // runTasks on this thread drains the queue and applies the deferred reset.
            minecraft.runTasks();
            assertEquals("none", ParticleStormCompat.lastGpuComputeShader);
            // A level change, through the woven MixinParticleEngine.
            ParticleStormCompat.lastGpuComputeShader = "test";
            minecraft.method_1481(new class_638());
            assertEquals("none", ParticleStormCompat.lastGpuComputeShader);
        } finally {
            minecraft.close();
        }
    }

    @Test
    void closingMinecraftClosesTheRenderer() throws ReflectiveOperationException {
        List<String> calls = new ArrayList<>();
        Object renderer = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{IParticleRenderer.class},
                (proxy, method, args) -> calls.add(method.getName()) ? null : null);
        // renderer is private and static, so it is read and written through reflection with null
        // as the receiver.
        Field field = ParticleStormCompat.class.getDeclaredField("renderer");
        field.setAccessible(true);
        class_310 minecraft = new class_310();
        field.set(null, renderer);
        // Through the woven MixinMinecraft.
        minecraft.close();
        assertEquals(List.of("close"), calls);
        assertNull(field.get(null));
    }
}
