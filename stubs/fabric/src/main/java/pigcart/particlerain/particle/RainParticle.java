// Stand-in for ParticleRain's RainParticle: a drop falling fast.
package pigcart.particlerain.particle;

import net.minecraft.class_638;

public class RainParticle extends WeatherParticle {
    public RainParticle(class_638 level, double x, double y, double z) {
        super(level, x, y, z);
        this.field_3844 = 10.0F;
        this.field_3869 = -0.5;
    }
}
