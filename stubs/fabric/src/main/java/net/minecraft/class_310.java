// Stand-in for Minecraft (class_310): `new class_310()` makes the instance and makes the calling thread the main
// thread, with a hidden GLFW window (GL 4.5 core) opened once per process and kept on close().
// method_1481 sets the level, method_1574 ticks particles; runTasks() (stand-in) runs the tasks execute queued.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.opengl.GL;

public class class_310 implements Executor, AutoCloseable {
    private static class_310 field_1700; // instance
    public class_638 field_1687; // level
    public class_746 field_1724; // player
    public final class_702 field_1713; // particleEngine
    public final class_327 field_1772; // font
    public final class_757 field_1773; // gameRenderer
    private final Thread thread;
    private final Queue<Runnable> pendingRunnables = new ConcurrentLinkedQueue<>();
    private int blockingCount;
    private static long window;

    public class_310() {
        field_1700 = this;
        this.thread = Thread.currentThread();
        if (window == 0L) {
            GLFW.glfwInit();
            GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
            GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MAJOR, 4);
            GLFW.glfwWindowHint(GLFW.GLFW_CONTEXT_VERSION_MINOR, 5);
            GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_PROFILE, GLFW.GLFW_OPENGL_CORE_PROFILE);
            GLFW.glfwWindowHint(GLFW.GLFW_OPENGL_FORWARD_COMPAT, GLFW.GLFW_TRUE);
            window = GLFW.glfwCreateWindow(320, 240, "Minecraft", 0L, 0L);
        }
        GLFW.glfwMakeContextCurrent(window);
        GL.createCapabilities();
        this.field_1713 = new class_702(null, new class_1060());
        this.field_1772 = new class_327();
        this.field_1773 = new class_757();
    }

    public static class_310 method_1551() {
        return field_1700;
    }

    public boolean method_18854() {
        return Thread.currentThread() == thread;
    }

    /**
     * Sets only the field and the particle engine's level; Minecraft's setLevel does much more.
     */
    public void method_1481(class_638 level) {
        this.field_1687 = level;
        field_1713.method_3045(level);
    }

    public void method_1574() {
        field_1713.method_3057();
    }

    @Override
    public void execute(Runnable task) {
        if (blockingCount == 0 && method_18854()) {
            task.run();
        } else {
            pendingRunnables.add(task);
        }
    }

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
        // Only the game renderer is closed, unlike Minecraft's close, which shuts down its other
        // systems too.
        field_1773.close();
    }
}
