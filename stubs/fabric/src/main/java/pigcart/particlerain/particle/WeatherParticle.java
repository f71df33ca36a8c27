// Stand-in for ParticleRain's WeatherParticle: base of rain and snow, falling without drag, a camera-facing quad.
package pigcart.particlerain.particle;

import net.minecraft.class_3999;
import net.minecraft.class_4003;
import net.minecraft.class_4184;
import net.minecraft.class_4588;
import net.minecraft.class_638;

public abstract class WeatherParticle extends class_4003 {
    protected WeatherParticle(class_638 level, double x, double y, double z) {
        super(level, x, y, z);
        this.field_3847 = 200;
        this.field_28786 = 1.0F;
    }

    @Override
    public void method_3074(class_4588 buffer, class_4184 camera, float partialTick) {
        super.method_3074(buffer, camera, partialTick);
    }

    @Override
    public class_3999 method_18122() {
        return class_3999.field_17829;
    }
}
