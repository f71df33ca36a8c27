// Stand-in for Minecraft's GuiGraphics (class_332): records each drawString call in `drawn` for tests to read.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final List<Drawn> drawn = new ArrayList<>();

    public int method_35720(class_327 font, class_5481 text, int x, int y, int color) {
        drawn.add(new Drawn(text.text(), x, y, color));
        return x + text.text().length() * 6;
    }

    public record Drawn(String text, int x, int y, int color) {
    }
}
