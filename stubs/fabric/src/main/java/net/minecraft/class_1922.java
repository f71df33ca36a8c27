// Stand-in for Minecraft's BlockGetter (class_1922), with the LevelHeightAccessor members folded in.
package net.minecraft;

public interface class_1922 {
    class_2680 method_8320(class_2338 pos);

    class_2586 method_8321(class_2338 pos);

    class_3610 method_8316(class_2338 pos);

    int method_31605();

    int method_31607();

    default boolean method_31606(class_2338 pos) {
        return pos.method_10264() < method_31607() || pos.method_10264() >= method_31607() + method_31605();
    }
}
