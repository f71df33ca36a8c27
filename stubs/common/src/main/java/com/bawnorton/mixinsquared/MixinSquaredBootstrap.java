// Stand-in for MixinSquared's bootstrap: init() registers the handler selector, once.
package com.bawnorton.mixinsquared;

public final class MixinSquaredBootstrap {
    private static boolean initialized;

    public static void init() {
        if (initialized) return;
        initialized = true;
        HandlerSelector.register();
    }
}
