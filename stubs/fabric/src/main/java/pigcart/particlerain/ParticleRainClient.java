// Stand-in for ParticleRain's ParticleRainClient: its config, the ripple type and its provider's registration.
package pigcart.particlerain;

import net.minecraft.class_2400;
import net.minecraft.class_310;

import pigcart.particlerain.particle.RippleParticle;

public class ParticleRainClient {
    public static final class_2400 RIPPLE = new class_2400(true);
    public static Config config = new Config();

    public static void onInitializeClient() {
        class_310.method_1551().field_1713.register(RIPPLE, (options, level, x, y, z, xd, yd, zd) -> new RippleParticle(level, x, y, z));
    }

    public static class Config {
        public boolean doRippleParticles = true;
        public boolean doSplashParticles = true;
    }
}
