// Stand-in for Minecraft's Block (class_2248): a name and one default state with the properties queries read.
package net.minecraft;

public class class_2248 {
    private final String name;
    private final class_2680 defaultState;

    public class_2248(String name, boolean air, boolean hasCollision, boolean canOcclude, int lightEmission, int lightBlock,
                      class_3611 fluid) {
        this.name = name;
        this.defaultState = new class_2680(air, hasCollision, canOcclude, lightEmission, lightBlock, fluid);
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    @Override
    public String toString() {
        return name;
    }
}
