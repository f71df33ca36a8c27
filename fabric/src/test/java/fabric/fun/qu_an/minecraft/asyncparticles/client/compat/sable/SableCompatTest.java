/*
 * Compares how Sable lookups answer on a thread named like the particle renderer with how they
 * answer on any other thread. It covers sub-level lists, intersection queries, collision boxes,
 * light cached on particles riding a sub-level, and the water occlusion container. All tests share
 * one class_310, and each test instance gets its own class_638. Both config flags are put back to
 * true after every test, so a switch made in one test cannot leak into the next.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.compat.sable;

import static net.minecraft.class_765.method_23687;
import static org.junit.jupiter.api.Assertions.*;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.companion.math.*;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.water_occlusion.WaterOcclusionContainer;

import fabric.fun.qu_an.minecraft.asyncparticles.client.addon.LightCachedParticleAddon;
import fabric.fun.qu_an.minecraft.asyncparticles.client.config.ConfigHelper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

import net.minecraft.*;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.*;

class SableCompatTest {
    private static class_310 mc;
    private final class_638 level = new class_638();

    /**
     * A particle with an empty draw and a fixed sheet type, so only its movement and light code
     * matter.
     */
    static class Dot extends class_703 {
        Dot(class_638 level, double x, double y, double z) {
            super(level, x, y, z);
        }

        public void method_3074(class_4588 buffer, class_4184 camera, float partialTick) {
        }

        public class_3999 method_18122() {
            return class_3999.field_17829;
        }
    }

    @BeforeAll
    static void start() {
        mc = new class_310();
    }

    @AfterAll
    static void stop() {
        mc.close();
    }

    @AfterEach
    void defaults() throws Exception {
        set("fixParticleLightOnSableSublevel", true);
        set("simplifySableParticleSkyLight", true);
    }

    /**
     * Writes into the Properties held in ConfigHelper's private static SETTINGS, so a switch
     * applies with no config file; values are stored as the strings "true" or "false".
     */
    private static void set(String key, boolean value) throws Exception {
        Field settings = ConfigHelper.class.getDeclaredField("SETTINGS");
        settings.setAccessible(true);
        ((Properties) settings.get(null)).setProperty(key, String.valueOf(value));
    }

    /**
     * Runs the task on a new thread carrying the particle renderer's name and blocks for its
     * result; an exception thrown by the task comes back wrapped in an ExecutionException.
     */
    private static <T> T onParticleThread(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        new Thread(future, "AsyncParticleRenderer-test").start();
        return future.get();
    }

    // Over x - 2..x + 2, y 68..70, z -2..2; its plot lies 10000 blocks east.
    private ClientSubLevel subLevel(double x, BoundingBox3d bounds) {
        // set fills the given box and returns it, so a subclass passed in, as in the collision
        // test, becomes the sub-level's own bounds.
        var subLevel = new ClientSubLevel(level, new Pose3d(new Vector3d(-10000, 0, 0), new Quaterniond()),
                bounds.set(x - 2, 68, -2, x + 2, 70, 2), 0.4);
        SubLevelContainer.getContainer(level).add(subLevel);
        return subLevel;
    }

    @Test
    void particleThreadQueriesGetSnapshotsOthersRunSablesOwn() throws Exception {
        var container = SubLevelContainer.getContainer(level);
        var near = subLevel(0, new BoundingBox3d());
        var far = subLevel(100, new BoundingBox3d());
        var live = container.getAllSubLevels();
        ((List<SubLevel>) live).add(null); // a slot another thread is clearing
        var around = new BoundingBox3d(-1, 69, -1, 1, 71, 1);
        // The particle thread gets a copy with the null slot dropped and both sub-levels in
        // insertion order.
        assertEquals(List.of(near, far), onParticleThread(container::getAllSubLevels));
        // far spans x 98..102, so only near meets the box around x -1..1.
        assertEquals(List.of(near), onParticleThread(() -> container.queryIntersecting(around)));
        assertSame(live, container.getAllSubLevels());
        // Off the particle thread, Sable's own query walks the live list and reaches the null
        // slot.
        assertThrows(NullPointerException.class, () -> container.queryIntersecting(around));
    }

    @Test
    void twoThreadsCollidingUseSeparateBoxes() throws Exception {
        Set<BoundingBox3dc> queried = ConcurrentHashMap.newKeySet();
        subLevel(0, new BoundingBox3d() {
            public boolean intersects(BoundingBox3dc other) {
                queried.add(other);
                return super.intersects(other);
            }
        });
        // Each pass drops a new particle by 2 from y 71 on its own thread, and the deck's top at y
        // 70 stops it.
        for (int i = 0; i < 2; i++) {
            var dot = new Dot(level, 0, 71, 0);
            onParticleThread(() -> {
                dot.method_3069(0, -2, 0);
                return null;
            });
            assertEquals(70, dot.field_3854, 1e-9); // landed on the deck
        }
        Field tempBox = class_703.class.getDeclaredField("TEMP_BOX");
        tempBox.setAccessible(true);
        // Two distinct boxes for two moves show that each query brought its own box, and neither
        // of them was the static TEMP_BOX on class_703.
        assertEquals(2, queried.size());
        assertFalse(queried.contains(tempBox.get(null)));
    }

    // Moves the particle to 0, 69, z and refreshes its light.
    private int light(Dot dot, double z) {
        dot.field_3858 = dot.field_3874;
        dot.field_3838 = dot.field_3854;
        dot.field_3856 = dot.field_3871;
        dot.method_3063(0, 69, z);
        dot.method_3069(0, 0, 0);
        ((LightCachedParticleAddon) dot).asyncparticles$refresh();
        // The value is packed the same way method_23687 packs the expected values below.
        return ((LightCachedParticleAddon) dot).asyncparticles$getCachedLight();
    }

    @Test
    void subLevelLightKeepsTrackingNearTheLeavePoint() throws Exception {
        var deck = subLevel(0, new BoundingBox3d());
        // In the world the deck's spot has block light 3 and sky light 5, while the plot has block
        // light 9 at both z 0 and z 10, so a block value of 9 shows that the plot's light was
        // used.
        level.setLight(class_1944.field_9282, new class_2338(0, 69, 0), 3);
        level.setLight(class_1944.field_9284, new class_2338(0, 69, 0), 5);
        level.setLight(class_1944.field_9282, new class_2338(10000, 69, 0), 9);
        level.setLight(class_1944.field_9282, new class_2338(10000, 69, 10), 9);
        var dot = new Dot(level, 0, 69, 0);
        // Sky light: the darker of the world's (5) and the plot's scaled (15 * 0.4 = 6), or Sable's 6.
        assertEquals(method_23687(9, 5), light(dot, 0));
        set("simplifySableParticleSkyLight", false);
        assertEquals(method_23687(9, 6), light(dot, 0));
        set("simplifySableParticleSkyLight", true);
        // Off the deck, its light holds within 15 blocks (Manhattan) of the leave point.
        assertEquals(method_23687(9, 6), light(dot, 10));
        // At z 16 the particle is more than 15 from the leave point, so it falls back to the unlit
        // world: block 0, sky 15.
        assertEquals(method_23687(0, 15), light(dot, 16));
        // Coming back within range follows the plot again instead of staying with the world.
        assertEquals(method_23687(9, 6), light(dot, 10));
        set("fixParticleLightOnSableSublevel", false);
        assertEquals(method_23687(0, 15), light(dot, 10));
        set("fixParticleLightOnSableSublevel", true);
        SubLevelContainer.getContainer(level).remove(deck);
        // With the deck removed there is no plot to follow, even within range.
        assertEquals(method_23687(0, 15), light(dot, 10));
    }

    @Test
    void waterOcclusionLookupIsNullOnParticleThreadOnly() throws Exception {
        assertNotNull(WaterOcclusionContainer.getContainer(level));
        assertNull(onParticleThread(() -> WaterOcclusionContainer.getContainer(level)));
    }
}
