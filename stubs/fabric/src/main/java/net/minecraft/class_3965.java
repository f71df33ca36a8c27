// Stand-in for Minecraft's BlockHitResult (class_3965): the hit block and face.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_2350 direction;
    private final class_2338 blockPos;

    public class_3965(class_243 location, class_2350 direction, class_2338 blockPos, boolean inside) {
        super(location);
        this.direction = direction;
        this.blockPos = blockPos;
    }

    public class_2338 method_17777() {
        return blockPos;
    }

    public class_2350 method_17780() {
        return direction;
    }

    /**
     * Always a block hit here; Minecraft's result can also report a miss.
     */
    @Override
    public class_240 method_17783() {
        return class_240.field_1332;
    }
}
