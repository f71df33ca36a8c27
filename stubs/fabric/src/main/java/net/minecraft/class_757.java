// Stand-in for Minecraft's GameRenderer (class_757): renderLevel (camera set-up, then particles), the main camera, the particle shader (particle format) and close.
package net.minecraft;

public class class_757 {
    private static final class_5944 PARTICLE_SHADER = new class_5944(class_290.field_1584);
    private final class_4184 field_18765 = new class_4184();

    public class_4184 method_19418() {
        return field_18765;
    }

    // renderLevel: sets the camera up for the frame, then draws the particles.
    public void method_3188(float partialTick, long finishTimeNano, class_4587 poseStack) {
        class_310 mc = class_310.method_1551();
        // This stub always sets the camera up first-person and unmirrored on the player. Minecraft
        // instead uses the camera entity and the current camera type.
        field_18765.method_19321(mc.field_1687, mc.field_1724, false, false, partialTick);
        mc.field_1713.method_3049(null, field_18765, partialTick);
    }

    // Frees the renderer's resources; Minecraft's close calls it.
    public void close() {
    }

    public static class_5944 method_34496() {
        return PARTICLE_SHADER;
    }
}
