// Stand-in for Minecraft's BlockState (class_2680): its block's properties; collision shape full cube or empty.
package net.minecraft;

public class class_2680 {
    private final boolean air;
    private final boolean hasCollision;
    private final boolean canOcclude;
    private final int lightEmission;
    private final int lightBlock;
    private final class_3611 fluid;

    public class_2680(boolean air, boolean hasCollision, boolean canOcclude, int lightEmission, int lightBlock,
                      class_3611 fluid) {
        this.air = air;
        this.hasCollision = hasCollision;
        this.canOcclude = canOcclude;
        this.lightEmission = lightEmission;
        this.lightBlock = lightBlock;
        this.fluid = fluid;
    }

    public boolean method_26215() {
        return air;
    }

    public int method_26213() {
        return lightEmission;
    }

    /**
     * Level and position are ignored, so every position gives the value fixed at construction.
     */
    public int method_26193(class_1922 level, class_2338 pos) {
        return lightBlock;
    }

    public boolean method_26225() {
        return canOcclude;
    }

    public class_3610 method_26227() {
        return fluid.method_15785();
    }

    /**
     * Level and position are ignored here too.
     */
    public class_265 method_26220(class_1922 level, class_2338 pos) {
        return hasCollision ? class_259.method_1077() : class_259.method_1073();
    }
}
