// Stand-in for Minecraft's MutableComponent: text that appends; equal when the text is.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
    private final StringBuilder text;

    MutableComponent(String text) {
        this.text = new StringBuilder(text);
    }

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

    @Override
    public boolean equals(Object o) {
        return o instanceof Component c && c.getString().equals(getString());
    }

    @Override
    public int hashCode() {
        return getString().hashCode();
    }

    @Override
    public String toString() {
        return getString();
    }
}
