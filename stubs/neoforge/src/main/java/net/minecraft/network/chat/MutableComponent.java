// Stand-in for Minecraft's MutableComponent: text that appends.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
    private final StringBuilder text;

    MutableComponent(String text) {
        this.text = new StringBuilder(text);
    }

    /**
     * Flattens the text; Minecraft keeps siblings with their styles.
     */
    public MutableComponent append(Component sibling) {
        text.append(sibling.getString());
        return this;
    }

    public MutableComponent append(String sibling) {
        text.append(sibling);
        return this;
    }

    @Override
    public String getString() {
        return text.toString();
    }
}
