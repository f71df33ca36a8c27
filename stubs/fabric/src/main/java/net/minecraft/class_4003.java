// Stand-in for Minecraft's TextureSheetParticle (class_4003): UVs from its sprite (the whole sheet until one is set).
package net.minecraft;

public abstract class class_4003 extends class_3940 {
    /**
     * In Minecraft this field starts null, so reading UVs before a sprite is set fails there.
     */
    protected class_1058 field_17886 = new class_1058(0.0F, 1.0F, 0.0F, 1.0F); // sprite

    protected class_4003(class_638 level, double x, double y, double z) {
        super(level, x, y, z);
    }

    protected class_4003(class_638 level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
    }

    protected void method_18141(class_1058 sprite) {
        this.field_17886 = sprite;
    }

    @Override
    protected float method_18133() {
        return field_17886.method_4594();
    }

    @Override
    protected float method_18134() {
        return field_17886.method_4577();
    }

    @Override
    protected float method_18135() {
        return field_17886.method_4593();
    }

    @Override
    protected float method_18136() {
        return field_17886.method_4575();
    }
}
