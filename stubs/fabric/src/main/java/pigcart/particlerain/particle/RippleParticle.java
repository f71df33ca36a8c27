// Stand-in for ParticleRain's RippleParticle: a ring lying flat on water that widens over its short life.
package pigcart.particlerain.particle;

import net.minecraft.class_243;
import net.minecraft.class_3532;
import net.minecraft.class_3999;
import net.minecraft.class_4003;
import net.minecraft.class_4184;
import net.minecraft.class_4588;
import net.minecraft.class_638;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class RippleParticle extends class_4003 {
    public RippleParticle(class_638 level, double x, double y, double z) {
        super(level, x, y, z);
        this.field_3847 = 8;
        this.field_3862 = false;
    }

    @Override
    public void method_3074(class_4588 buffer, class_4184 camera, float partialTick) {
        // The quad's +z face turned up.
        renderRotatedQuad(buffer, camera, new Quaternionf().rotationX((float) -Math.PI / 2.0F), partialTick);
    }

    protected void renderRotatedQuad(class_4588 buffer, class_4184 camera, Quaternionf rotation, float partialTick) {
        class_243 cam = camera.method_19326();
        float x = (float) (class_3532.method_16436(partialTick, field_3858, field_3874) - cam.field_1352);
        float y = (float) (class_3532.method_16436(partialTick, field_3838, field_3854) - cam.field_1351);
        float z = (float) (class_3532.method_16436(partialTick, field_3856, field_3871) - cam.field_1350);
        float size = method_18132(partialTick);
        float[][] corners = {{-1, -1, method_18136()}, {-1, 1, method_18135()}, {1, 1, method_18135()}, {1, -1, method_18136()}};
        for (float[] c : corners) {
            Vector3f corner = new Vector3f(c[0], c[1], 0.0F).rotate(rotation).mul(size).add(x, y, z);
            buffer.method_22912(corner.x, corner.y, corner.z).method_22913(c[0] < 0 ? method_18133() : method_18134(), c[2])
                    .method_22915(field_3861, field_3842, field_3859, field_3841).method_22916(method_3068(partialTick)).method_1344();
        }
    }

    @Override
    public float method_18132(float partialTick) {
        return field_17867 * (field_3866 + partialTick) / field_3847;
    }

    @Override
    public class_3999 method_18122() {
        return class_3999.field_17829;
    }
}
