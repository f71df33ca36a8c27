// Stand-in for Minecraft's FastColor (class_5253) with its ABGR32 packing (class_8045): alpha, blue, green, red from the top byte down.
package net.minecraft;

public final class class_5253 {
    private class_5253() {
    }

    public static final class class_8045 {
        private class_8045() {
        }

        public static int method_48342(int color) {
            return color >>> 24;
        }

        public static int method_48345(int color) {
            return color & 0xFF;
        }

        public static int method_48346(int color) {
            return color >> 8 & 0xFF;
        }

        public static int method_48347(int color) {
            return color >> 16 & 0xFF;
        }

        public static int method_48344(int alpha, int blue, int green, int red) {
            return alpha << 24 | blue << 16 | green << 8 | red;
        }
    }
}
