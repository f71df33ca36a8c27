// Stand-in for Minecraft's Component (class_2561): plain text components.
package net.minecraft;

public interface class_2561 extends class_5348 {
    static class_5250 method_43473() {
        return new class_5250("");
    }

    static class_5250 method_43470(String text) {
        return new class_5250(text);
    }

    default class_5481 method_30937() {
        String text = getString();
        return () -> text;
    }
}
