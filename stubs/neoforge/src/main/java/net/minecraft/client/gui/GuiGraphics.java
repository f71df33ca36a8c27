// Stand-in for Minecraft's GuiGraphics: records each drawString call in `drawn` for tests to read.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    public final List<Drawn> drawn = new ArrayList<>();

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) {
        drawn.add(new Drawn(text.text(), x, y, color));
        return x + text.text().length() * 6;
    }

    public record Drawn(String text, int x, int y, int color) {
    }
}
