// Stand-in for Minecraft's TerrainParticle (class_727): a block-breaking particle on the terrain sheet.
package net.minecraft;

public class class_727 extends class_4003 {
    private final class_2338 pos;

    public class_727(class_638 level, double x, double y, double z, double xd, double yd, double zd, class_2680 state) {
        this(level, x, y, z, xd, yd, zd, state, class_2338.method_49637(x, y, z));
    }

    public class_727(class_638 level, double x, double y, double z, double xd, double yd, double zd, class_2680 state,
                     class_2338 pos) {
        // This stub never picks a sprite from the block's model and never applies the block's
        // colour tint, unlike Minecraft's TerrainParticle.
        super(level, x, y, z, xd, yd, zd);
        this.pos = pos;
        this.field_3844 = 1.0F;
        this.field_3861 = 0.6F;
        this.field_3842 = 0.6F;
        this.field_3859 = 0.6F;
        this.field_17867 /= 2.0F;
    }

    @Override
    public class_3999 method_18122() {
        return class_3999.field_17827;
    }

    @Override
    public int method_3068(float partialTick) {
        int light = super.method_3068(partialTick);
        return light == 0 && field_3851.method_22340(pos) ? class_761.method_23794(field_3851, pos) : light;
    }
}
