// Stand-in for ParticleRain's SnowParticle: a flake drifting down slowly.
package pigcart.particlerain.particle;

import net.minecraft.class_638;

public class SnowParticle extends WeatherParticle {
    public SnowParticle(class_638 level, double x, double y, double z) {
        super(level, x, y, z);
        this.field_3844 = 0.5F;
        this.field_3869 = -0.1;
    }
}
