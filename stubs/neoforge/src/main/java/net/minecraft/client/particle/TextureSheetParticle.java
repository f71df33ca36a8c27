// Stand-in for Minecraft's TextureSheetParticle: UVs from its sprite (the whole sheet until one is set).
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends SingleQuadParticle {
    /**
     * Minecraft leaves the sprite null until setSprite, so reading UVs first would fail there.
     */
    protected TextureAtlasSprite sprite = new TextureAtlasSprite(0.0F, 1.0F, 0.0F, 1.0F);

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected void setSprite(TextureAtlasSprite sprite) {
        this.sprite = sprite;
    }

    @Override
    protected float getU0() {
        return sprite.getU0();
    }

    @Override
    protected float getU1() {
        return sprite.getU1();
    }

    @Override
    protected float getV0() {
        return sprite.getV0();
    }

    @Override
    protected float getV1() {
        return sprite.getV1();
    }
}
