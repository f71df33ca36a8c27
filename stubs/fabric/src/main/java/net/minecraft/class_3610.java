// Stand-in for Minecraft's FluidState (class_3610): its fluid, emptiness and the block it stands for.
package net.minecraft;

public class class_3610 {
    private final class_3611 fluid;

    public class_3610(class_3611 fluid) {
        this.fluid = fluid;
    }

    public boolean method_15769() {
        return fluid == class_3612.field_15906;
    }

    public boolean method_33659(class_3611 fluid) {
        return this.fluid == fluid;
    }

    public class_2680 method_15759() {
        // Any fluid but water gives air here; Minecraft's fluids each name their own block.
        return (fluid == class_3612.field_15910 ? class_2246.field_10382 : class_2246.field_10124).method_9564();
    }
}
