/*
 * Checks when ParticleStormCompat lets go of its state. A release from another thread changes
 * nothing until Minecraft runs its queued tasks. Clearing ParticleStorm's engine resets
 * lastGpuComputeShader to "none" at once. Closing Minecraft calls close on the static renderer
 * exactly once and then clears the field.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.particlestorm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import neoforge.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleRenderer;

import net.minecraft.client.Minecraft;

import org.junit.jupiter.api.Test;
import org.mesdag.particlestorm.particle.MolangParticleEngine;

class ParticleStormCompatLifecycleTest {
    @Test
    void releaseOffTheMainThreadRunsLaterOnIt() throws InterruptedException {
        Minecraft minecraft = new Minecraft();
        try {
            // "test" marks that no release has happened yet; a release shows as the value turning
            // to "none".
            ParticleStormCompat.lastGpuComputeShader = "test";
            Thread thread = new Thread(ParticleStormCompat::release);
            thread.start();
            thread.join();
            // The value is still "test" after join, so the other thread's call only queued the
            // work.
            assertEquals("test", ParticleStormCompat.lastGpuComputeShader);
            minecraft.runTasks();
            assertEquals("none", ParticleStormCompat.lastGpuComputeShader);
            // ParticleStorm clearing its engine on a level change, through the woven MixinMolangParticleEngine.
            ParticleStormCompat.lastGpuComputeShader = "test";
            // Called on the test's own thread, this reset is seen immediately, with no runTasks.
            MolangParticleEngine.INSTANCE.removeAll();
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
        Field field = ParticleStormCompat.class.getDeclaredField("renderer");
        field.setAccessible(true);
        Minecraft minecraft = new Minecraft();
        field.set(null, renderer);
        // Through the woven MixinMinecraft.
        minecraft.close();
        // Exactly one call, close, so nothing else on the renderer was touched during shutdown.
        assertEquals(List.of("close"), calls);
        assertNull(field.get(null));
    }
}
