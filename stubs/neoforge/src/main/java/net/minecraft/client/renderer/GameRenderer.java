// Stand-in for Minecraft's GameRenderer: renderLevel (camera set-up, then particles), the main camera, the particle shader (particle format) and close.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;

public class GameRenderer {
    private static final ShaderInstance PARTICLE_SHADER = new ShaderInstance(DefaultVertexFormat.PARTICLE);
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() {
        return mainCamera;
    }

    // Stand-in for renderLevel: sets the camera up for the frame, then draws the level's particles through the particle engine.
    public void renderLevel(float partialTick, long finishTimeNano, PoseStack poseStack) {
        Minecraft mc = Minecraft.getInstance();
        mainCamera.setup(mc.level, mc.player, false, false, partialTick);
        mc.particleEngine.render(null, mainCamera, partialTick);
    }

    // Frees the renderer's resources; Minecraft's close calls it.
    public void close() {
    }

    public static ShaderInstance getParticleShader() {
        return PARTICLE_SHADER;
    }
}
