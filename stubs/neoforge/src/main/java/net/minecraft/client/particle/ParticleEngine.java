// Stand-in for Minecraft's ParticleEngine: per-layer queues, the pending queue, providers, tick,
// the render loop over the vanilla layer order, level change and block-breaking particles.
// Providers are registered with the stand-in method register(type, provider).
package net.minecraft.client.particle;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.world.level.block.state.BlockState;

public class ParticleEngine {
    private static final List<ParticleRenderType> RENDER_ORDER = List.of(
            ParticleRenderType.TERRAIN_SHEET, ParticleRenderType.PARTICLE_SHEET_OPAQUE, ParticleRenderType.PARTICLE_SHEET_LIT, ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT, ParticleRenderType.CUSTOM);
    protected ClientLevel level;
    // particles and particlesToAdd are public, as the mod's access widening leaves them.
    public final Map<ParticleRenderType, Queue<Particle>> particles = new IdentityHashMap<>();
    public final Queue<Particle> particlesToAdd = new ArrayDeque<>();
    private final TextureManager textureManager;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new IdentityHashMap<>();

    public ParticleEngine(ClientLevel level, TextureManager textureManager) {
        this.level = level;
        this.textureManager = textureManager;
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xd, double yd, double zd) {
        Particle particle = makeParticle(options, x, y, z, xd, yd, zd);
        if (particle != null) {
            add(particle);
            return particle;
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private <T extends ParticleOptions> Particle makeParticle(T options, double x, double y, double z, double xd, double yd, double zd) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        return provider == null ? null : provider.createParticle(options, level, x, y, z, xd, yd, zd);
    }

    public void add(Particle particle) {
        particlesToAdd.add(particle);
    }

    public void tick() {
        particles.forEach((type, queue) -> tickParticleList(queue));
        Particle particle;
        while ((particle = particlesToAdd.poll()) != null) {
            particles.computeIfAbsent(particle.getRenderType(), t -> new ArrayDeque<>()).add(particle);
        }
    }

    private void tickParticleList(Collection<Particle> particles) {
        Iterator<Particle> iterator = particles.iterator();
        while (iterator.hasNext()) {
            Particle particle = iterator.next();
            particle.tick();
            if (!particle.isAlive()) {
                iterator.remove();
            }
        }
    }

    public void render(LightTexture lightTexture, Camera camera, float partialTick) {
        for (ParticleRenderType type : RENDER_ORDER) {
            Iterable<Particle> queue = particles.get(type);
            if (queue != null) {
                RenderSystem.setShader(GameRenderer::getParticleShader);
                Tesselator tesselator = Tesselator.getInstance();
                BufferBuilder builder = tesselator.getBuilder();
                type.begin(builder, textureManager);
                for (Particle particle : queue) {
                    particle.render(builder, camera, partialTick);
                }
                type.end(tesselator);
            }
        }
    }

    public void setLevel(ClientLevel level) {
        this.level = level;
        particles.clear();
        particlesToAdd.clear();
    }

    // A full cube breaks into 4 x 4 x 4 terrain particles.
    public void destroy(BlockPos pos, BlockState state) {
        if (state.isAir()) return;
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                for (int k = 0; k < 4; k++) {
                    double dx = (i + 0.5) / 4;
                    double dy = (j + 0.5) / 4;
                    double dz = (k + 0.5) / 4;
                    add(new TerrainParticle(level, pos.getX() + dx, pos.getY() + dy, pos.getZ() + dz,
                            dx - 0.5, dy - 0.5, dz - 0.5, state, pos));
                }
            }
        }
    }

    public String countParticles() {
        return String.valueOf(particles.values().stream().mapToInt(Collection::size).sum());
    }
}
