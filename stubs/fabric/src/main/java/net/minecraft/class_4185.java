// Stand-in for Minecraft's Button (class_4185) with its Builder (class_7840), OnPress (class_4241) and
// CreateNarration (class_7841).
package net.minecraft;

import java.util.function.Supplier;

public class class_4185 extends class_339 {
    protected final class_4241 field_22767;
    protected final class_7841 field_40754;

    protected class_4185(int x, int y, int width, int height, class_2561 message, class_4241 onPress, class_7841 createNarration) {
        super(x, y, width, height, message);
        this.field_22767 = onPress;
        this.field_40754 = createNarration;
    }

    public static class_7840 method_46430(class_2561 message, class_4241 onPress) {
        return new class_7840(message, onPress);
    }

    public void method_25306() {
        field_22767.onPress(this);
    }

    @Override
    public class_5250 method_25360() {
        return field_40754.createNarrationMessage(super::method_25360);
    }

    @FunctionalInterface
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    @FunctionalInterface
    public interface class_7841 {
        class_5250 createNarrationMessage(Supplier<class_5250> defaultNarration);
    }

    public static class class_7840 {
        private final class_2561 message;
        private final class_4241 onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;
        private class_7841 createNarration = Supplier::get;

        public class_7840(class_2561 message, class_4241 onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public class_7840 method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_7840 method_46435(class_7841 createNarration) {
            this.createNarration = createNarration;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, onPress, createNarration);
        }
    }
}
