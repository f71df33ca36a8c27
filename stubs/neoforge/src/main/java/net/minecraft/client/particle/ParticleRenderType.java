// Stand-in for Minecraft's ParticleRenderType: begin/end around a layer's draw, and the vanilla sheet
// layers; create(name) makes a plain sheet layer for mods (toString gives its name).
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.texture.TextureManager;

public interface ParticleRenderType {
    ParticleRenderType TERRAIN_SHEET = create("TERRAIN_SHEET");
    ParticleRenderType PARTICLE_SHEET_OPAQUE = create("PARTICLE_SHEET_OPAQUE");
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = create("PARTICLE_SHEET_TRANSLUCENT");
    ParticleRenderType PARTICLE_SHEET_LIT = create("PARTICLE_SHEET_LIT");

    void begin(BufferBuilder builder, TextureManager textureManager);

    void end(Tesselator tesselator);

    // Stand-in factory: begins quads in the particle format and ends through the tesselator.
    static ParticleRenderType create(String name) {
        return new ParticleRenderType() {
            @Override
            public void begin(BufferBuilder builder, TextureManager textureManager) {
                // Ignores textureManager and sets no blend or depth state, unlike Minecraft's
                // sheets, which bind their atlas and set render state.
                builder.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
            }

            @Override
            public void end(Tesselator tesselator) {
                tesselator.end();
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }
}
