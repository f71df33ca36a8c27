/*
 * Tests how ParticleRain particles collide and render on Valkyrien Skies ships, and how a frame
 * splits them between CPU and GPU drawing. One client is started for the whole class, with
 * ParticleRain initialised and a factory that makes a Splash registered. Each test gets a fresh
 * level. ship places a client ship whose transform maps shipyard blocks to world space and builds
 * its deck. render collects a particle's vertex positions through a consumer that records
 * positions and drops everything else. Tests move particles with method_3069 and then check their
 * y in field_3854, the particle queue in field_3836, or the vertices that were drawn.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.IParticleRenderer;
import fabric.fun.qu_an.minecraft.asyncparticles.client.core.particle.gpu_acceleration.VanillaGpuParticles;

import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_287;
import net.minecraft.class_289;
import net.minecraft.class_310;
import net.minecraft.class_3999;
import net.minecraft.class_4003;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_638;
import net.minecraft.class_703;

import org.joml.Matrix4d;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.valkyrienskies.core.api.ships.ClientShip;
import org.valkyrienskies.mod.common.VSGameUtilsKt;

import pigcart.particlerain.ParticleRainClient;
import pigcart.particlerain.particle.RainParticle;
import pigcart.particlerain.particle.RippleParticle;
import pigcart.particlerain.particle.SnowParticle;

class ParticleRainShipTest {
    // Ship blocks live here in the level; a ship's transform shows this block at its world position.
    private static final int SX = 100000, SY = 64, SZ = 100000;
    /**
     * Shared by every test and closed once in stop; newLevel swaps in a fresh level before each
     * test.
     */
    private static class_310 mc;
    private class_638 level;

    static final class Splash extends class_4003 {
        Splash(class_638 level, double x, double y, double z) {
            super(level, x, y, z);
        }

        @Override
        public class_3999 method_18122() {
            // field_17829 is the render type that the frame test expects the GPU to draw as a
            // plain quad.
            return class_3999.field_17829;
        }
    }

    @BeforeAll
    static void start() {
        mc = new class_310();
        ParticleRainClient.onInitializeClient();
        // The factory ignores the velocity arguments and makes a Splash at the given position, so
        // tests can recognise splashes by class.
        mc.field_1713.register(class_2398.field_11242, (o, l, x, y, z, xd, yd, zd) -> new Splash(l, x, y, z));
    }

    @AfterAll
    static void stop() {
        mc.close();
    }

    @BeforeEach
    void newLevel() {
        level = new class_638();
        mc.method_1481(level);
    }

    // A ship turned by angleZ about z whose shipyard block SX, SY, SZ sits at world 0, 70, 0, with a
    // stone deck (and water on it) over x -3..3, z -1..1.
    private void ship(double angleZ, boolean water) {
        VSGameUtilsKt.getShipObjectWorld(level).getLoadedShips()
                .add(new ClientShip(new Matrix4d().translation(0, 70, 0).rotateZ(angleZ).translate(-SX, -SY, -SZ)));
        for (int x = -3; x <= 3; x++) {
            for (int z = -1; z <= 1; z++) {
                level.method_8501(new class_2338(SX + x, SY, SZ + z), class_2246.field_10340.method_9564());
                // The water layer sits one block above the deck, at shipyard y SY + 1.
                if (water) level.method_8501(new class_2338(SX + x, SY + 1, SZ + z), class_2246.field_10382.method_9564());
            }
        }
    }

    private static List<Vector3f> render(class_703 particle) {
        List<Vector3f> vertices = new ArrayList<>();
        particle.method_3074(new class_4588() {
            // Only positions are recorded. The colour, UV, light and end-of-vertex calls return
            // without storing anything, so the list size is the number of vertices drawn.
            public class_4588 method_22912(double x, double y, double z) {
                vertices.add(new Vector3f((float) x, (float) y, (float) z));
                return this;
            }

            public class_4588 method_1336(int r, int g, int b, int a) {
                return this;
            }

            public class_4588 method_22913(float u, float v) {
                return this;
            }

            public class_4588 method_22921(int u, int v) {
                return this;
            }

            public void method_1344() {
            }
        }, new class_4184(), 1.0F);
        return vertices;
    }

    @Test
    void rainStopsOnShipDeckAndSplashes() {
        // An untilted ship with a dry deck: rain falling from 73 by 3 would reach 70, but stops on
        // the deck top at 71.
        ship(0.0, false);
        RainParticle rain = new RainParticle(level, 0.5, 73.0, 0.5);
        rain.method_3069(0.0, -3.0, 0.0);
        assertEquals(71.0, rain.field_3854, 1.0E-9);
        rain.method_3069(0.0, -1.0, 0.0);
        // A second downward move leaves the rain resting at 71.
        assertEquals(71.0, rain.field_3854, 1.0E-9);
        class_703 splash = mc.field_1713.field_3836.poll();
        assertInstanceOf(Splash.class, splash);
        assertEquals(71.0, splash.field_3854, 1.0E-6);
        // The two moves together queue exactly one particle, the splash at deck height.
        assertTrue(mc.field_1713.field_3836.isEmpty());
    }

    @Test
    void rainOnTiltedShipWaterSpawnsRippleFacingWorldNormal() {
        // A ship turned 30 degrees about z turns the up vector into (-sin 30, cos 30, 0) = (-0.5,
        // sqrt(0.75), 0), the normal used below.
        ship(Math.toRadians(30.0), true);
        new RainParticle(level, 0.5, 74.0, 0.5).method_3069(0.0, -6.0, 0.0);
        // Not thundering: the ripple comes alone.
        class_703 ripple = mc.field_1713.field_3836.poll();
        assertInstanceOf(RippleParticle.class, ripple);
        assertTrue(mc.field_1713.field_3836.isEmpty());
        // The water's top face, turned into the world.
        Vector3f normal = new Vector3f(-0.5F, (float) Math.sqrt(0.75), 0.0F);
        List<Vector3f> quad = render(ripple);
        // Corners 0 and 2 must be apart, so a collapsed quad cannot pass the flatness check.
        assertTrue(quad.get(0).distance(quad.get(2)) > 0.01F);
        for (Vector3f corner : quad) {
            // Each edge from the first corner is perpendicular to the world normal, so the ripple
            // lies in the tilted water surface.
            assertEquals(0.0F, new Vector3f(corner).sub(quad.get(0)).dot(normal), 1.0E-5F);
        }
    }

    // A frame: the ripple lies in the tilted water and the landed snow draws nothing, both by their own
    // render on the CPU; the plain splash quad is drawn on the GPU.
    @Test
    void frameLeavesWeatherToItsOwnRenderAndPlainQuadsToTheGpu() throws ReflectiveOperationException {
        ship(Math.toRadians(30.0), true);
        new RainParticle(level, 0.5, 74.0, 0.5).method_3069(0.0, -6.0, 0.0);
        SnowParticle snow = new SnowParticle(level, -1.5, 73.0, 0.5);
        snow.method_3069(0.0, -3.0, 0.0);
        // Snow that has landed already draws no vertices when rendered directly, before the frame.
        assertTrue(render(snow).isEmpty());
        mc.field_1713.method_3058(snow);
        mc.field_1713.method_3058(new Splash(level, 0.5, 72.0, 0.5));
        mc.method_1574();
        // One tick lets the engine take the queued ripple; the frame then draws at partial tick
        // 1.0.
        mc.field_1773.method_3188(1.0F, 0L, new class_4587());
        // The translucent layer's CPU vertices, left in the shared builder: the ripple's four.
        class_287 builder = class_289.method_1348().method_1349();
        Field next = class_287.class.getDeclaredField("next");
        Field data = class_287.class.getDeclaredField("field_1555");
        next.setAccessible(true);
        data.setAccessible(true);
        // 4 * 28 = 112 bytes means the builder holds exactly four 28-byte vertices, which are the
        // ripple's.
        assertEquals(4 * 28, next.getInt(builder));
        ByteBuffer bytes = (ByteBuffer) data.get(builder);
        Vector3f normal = new Vector3f(-0.5F, (float) Math.sqrt(0.75), 0.0F);
        Vector3f first = new Vector3f(bytes.getFloat(0), bytes.getFloat(4), bytes.getFloat(8));
        for (int b = 28; b < 4 * 28; b += 28) {
            // The same flatness check as the ripple test, on the position floats at 0, 4 and 8 of
            // each vertex, with a looser tolerance of 1e-4.
            assertEquals(0.0F, new Vector3f(bytes.getFloat(b), bytes.getFloat(b + 4), bytes.getFloat(b + 8)).sub(first).dot(normal), 1.0E-4F);
        }
        Field renderer = VanillaGpuParticles.class.getDeclaredField("renderer");
        renderer.setAccessible(true);
        // The GPU computed one particle: the splash, since the ripple and the snow were left to
        // their own render.
        assertEquals(1, ((IParticleRenderer) renderer.get(null)).awaitCompute().totalCount());
    }

    @Test
    void snowLandingOnShipStopsAndHides() {
        ship(0.0, false);
        SnowParticle snow = new SnowParticle(level, 0.5, 73.0, 0.5);
        // Snow still in the air draws a four-corner quad.
        assertEquals(4, render(snow).size());
        snow.method_3069(0.0, -3.0, 0.0);
        assertEquals(71.0, snow.field_3854, 1.0E-9);
        assertTrue(render(snow).isEmpty());
    }

    @Test
    void withoutShipTheLevelCollides() {
        // Without a ship, a level block at 0, 70, 0 has its top at y 71, the same height as the
        // deck.
        level.method_8501(new class_2338(0, 70, 0), class_2246.field_10340.method_9564());
        RainParticle rain = new RainParticle(level, 0.5, 73.0, 0.5);
        rain.method_3069(0.0, -3.0, 0.0);
        assertEquals(71.0, rain.field_3854, 1.0E-9);
        // Landing on a plain level block queues no splash, unlike landing on the ship's deck.
        assertTrue(mc.field_1713.field_3836.isEmpty());
        // Snow meets the level with its box grown by one on every side.
        SnowParticle snow = new SnowParticle(level, 0.5, 73.0, 0.5);
        snow.method_3069(0.0, -3.0, 0.0);
        // Snow stops at 71 + 1 = 72.
        assertEquals(72.0, snow.field_3854, 1.0E-9);
    }

    // What a ship leaves of a move still meets the level: blown against the deck's edge (and a block on
    // it), rain and snow land on a stone beside the ship.
    @Test
    void shipClippedMoveStillMeetsTheLevel() {
        ship(0.0, false);
        // A block on the deck at shipyard x SX + 3 spans world x 3..4 and y 71..72. A level stone
        // at 4, 70, 0 spans x 4..5 with its top at 71.
        level.method_8501(new class_2338(SX + 3, SY + 1, SZ), class_2246.field_10340.method_9564());
        level.method_8501(new class_2338(4, 70, 0), class_2246.field_10340.method_9564());
        RainParticle rain = new RainParticle(level, 4.2, 71.5, 0.5);
        rain.method_3069(-0.5, -1.0, 0.0);
        // Moving by -0.5 in x, the rain is stopped by the deck block's face at x 4 and ends at
        // 4.1, then falls onto the level stone at 71.
        assertEquals(4.1, rain.field_3874, 1.0E-6);
        assertEquals(71.0, rain.field_3854, 1.0E-9);
        SnowParticle snow = new SnowParticle(level, 4.2, 72.5, 0.5);
        snow.method_3069(-0.5, -1.0, 0.0);
        // Starting at 72.5, snow lands at 72 on the level stone because its box is grown by one.
        assertEquals(72.0, snow.field_3854, 1.0E-9);
    }

    // onGround holds only while the last move was clipped going down.
    @Test
    void onGroundFollowsEachMove() throws ReflectiveOperationException {
        ship(0.0, false);
        Field onGround = class_703.class.getDeclaredField("field_3845");
        onGround.setAccessible(true);
        for (class_703 particle : List.of(new RainParticle(level, 0.5, 71.5, 0.5), new SnowParticle(level, 0.5, 71.5, 0.5))) {
            particle.method_3069(0.0, -1.0, 0.0);
            // A downward move of 1 from 71.5 is clipped at the deck top at 71, so the flag in
            // field_3845 is set.
            assertTrue(onGround.getBoolean(particle));
            particle.method_3069(0.0, 0.5, 0.0);
            // An unclipped upward move of 0.5 clears the flag, for both rain and snow.
            assertFalse(onGround.getBoolean(particle));
        }
    }
}
