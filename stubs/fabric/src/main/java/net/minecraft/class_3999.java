// Stand-in for Minecraft's ParticleRenderType (class_3999): begin/end of a layer's draw; toString gives its name.
// create(name) makes a sheet layer for mods.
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

    void method_18130(class_287 builder, class_1060 textureManager);

    void method_18131(class_289 tesselator);

    static class_3999 create(String name) {
        return new class_3999() {
            @Override
            public void method_18130(class_287 builder, class_1060 textureManager) {
                // Only starts the builder; Minecraft's sheets also set up shader, texture and
                // blending first.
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
