// Stand-in for Minecraft's Font: 6 pixels per character; right-to-left set with setBidirectional.
package net.minecraft.client.gui;

import net.minecraft.network.chat.FormattedText;

public class Font {
    private boolean bidirectional;

    public boolean isBidirectional() {
        return bidirectional;
    }

    public void setBidirectional(boolean bidirectional) {
        this.bidirectional = bidirectional;
    }

    public int width(FormattedText text) {
        return text.getString().length() * 6;
    }
}
