// Stand-in for Minecraft's LightEngine (class_3558): the face occlusion shape of a state.
package net.minecraft;

public final class class_3558 {
    private class_3558() {
    }

    public static class_265 method_51562(class_1922 level, class_2338 pos, class_2680 state, class_2350 direction) {
        // Every occluding state counts as a full cube on every face here.
        return state.method_26225() ? class_259.method_1077() : class_259.method_1073();
    }
}
