// Stand-in for Minecraft, the client singleton. `new Minecraft()` makes it the instance and makes current a hidden
// GLFW window with a GL 4.5 core context (opened once per process; close() keeps it). setLevel and tick drive the
// particle engine; execute(task) runs at once on the main thread, else queues for runTasks() (stand-in).
package net.minecraft.client;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureManager;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

public class Minecraft implements Executor, AutoCloseable {
    private static Minecraft instance;
    public ClientLevel level;
    public LocalPlayer player;
    public final ParticleEngine particleEngine;
    public final Font font;
    public final GameRenderer gameRenderer;
    private final Thread thread;
    private final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();
    private int blockingCount;
    private static long window;

    public Minecraft() {
        instance = this;
        this.thread = Thread.currentThread();
        if (window == 0L) {
            if (!GLFW.glfwInit()) {
                throw new IllegalStateException("GLFW init failed");
            }
            GLFW.glfwDefaultWindowHints();
            GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
            GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 4);
            GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 5);
            GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
            GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
            window = GLFW.glfwCreateWindow(320, 240, "Minecraft", 0L, 0L);
            if (window == 0L) {
                GLFW.glfwTerminate();
                throw new IllegalStateException("Could not create the GLFW window");
            }
        }
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        this.particleEngine = new ParticleEngine(null, new TextureManager());
        this.font = new Font();
        this.gameRenderer = new GameRenderer();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public boolean isSameThread() {
        return Thread.currentThread() == thread;
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        particleEngine.setLevel(level);
    }

    public void tick() {
        // Only the particle engine ticks here; Minecraft's tick also runs the level, screens and
        // much more.
        particleEngine.tick();
    }

    @Override
    public void execute(Runnable task) {
        if (blockingCount == 0 && isSameThread()) {
            task.run();
        } else {
            pendingRunnables.add(task);
        }
    }

    // Stand-in: runs the queued tasks, including those queued while it runs.
    public void runTasks() {
        Runnable task;
        while ((task = pendingRunnables.poll()) != null) {
            blockingCount++;
            try {
                task.run();
            } finally {
                blockingCount--;
            }
        }
    }

    @Override
    public void close() {
        // The shared window stays open until the process ends.
        gameRenderer.close();
    }
}
