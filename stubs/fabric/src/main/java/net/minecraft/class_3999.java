// Stand-in for Minecraft's ParticleRenderType (class_3999): begin/end around a layer's draw, and the vanilla
// layers; create(name) makes a plain sheet layer for mods (toString gives its name).
package net.minecraft;

public interface class_3999 {
    class_3999 field_17827 = create("TERRAIN_SHEET");
    class_3999 field_17828 = create("PARTICLE_SHEET_OPAQUE");
    class_3999 field_17829 = create("PARTICLE_SHEET_TRANSLUCENT");
    class_3999 field_17830 = create("PARTICLE_SHEET_LIT");
    class_3999 field_17831 = new class_3999() {
        @Override
        public void method_18130(class_287 builder, class_1060 textureManager) {
        }

        @Override
        public void method_18131(class_289 tesselator) {
        }

        @Override
        public String toString() {
            return "CUSTOM";
        }
    };
    class_3999 field_17832 = new class_3999() {
        @Override
        public void method_18130(class_287 builder, class_1060 textureManager) {
        }

        @Override
        public void method_18131(class_289 tesselator) {
        }

        @Override
        public String toString() {
            return "NO_RENDER";
        }
    };

    void method_18130(class_287 builder, class_1060 textureManager);

    void method_18131(class_289 tesselator);

    // Stand-in factory: begins quads in the particle format and ends through the tesselator.
    static class_3999 create(String name) {
        return new class_3999() {
            @Override
            public void method_18130(class_287 builder, class_1060 textureManager) {
                builder.method_1328(class_293.class_5596.field_27382, class_290.field_1584);
            }

            @Override
            public void method_18131(class_289 tesselator) {
                tesselator.method_1350();
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }
}
