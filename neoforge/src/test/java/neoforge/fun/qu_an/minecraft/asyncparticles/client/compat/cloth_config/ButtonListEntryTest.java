/*
 * Renders a ButtonListEntry through a GuiGraphics that records its draws, checking the label's
 * text, place and colour, the button's place and activity, and what pressing and narration do. One
 * Minecraft is opened before all tests and closed after them. Each test gets its own entry,
 * counter and button, because JUnit builds a new instance per test method by default. render draws
 * the entry at y 40, x 10, width 300 and returns the first recorded draw, which is the label.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.cloth_config;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ButtonListEntryTest {
    static Minecraft mc;
    final AtomicInteger pressed = new AtomicInteger();
    final ButtonListEntry entry = new ButtonListEntry(Component.literal("Reset"), Component.literal("Go"), pressed::incrementAndGet);
    /**
     * The entry's first child is taken as its button and kept for every check in the test.
     */
    final Button button = (Button) entry.children().get(0);

    @BeforeAll
    static void open() {
        mc = new Minecraft();
    }

    @AfterAll
    static void close() {
        mc.close();
    }

    GuiGraphics.Drawn render() {
        GuiGraphics graphics = new GuiGraphics();
        // Every call starts a fresh GuiGraphics, so drawn.get(0) is always this render's label,
        // never an earlier one.
        entry.render(graphics, 0, 40, 10, 300, 24, 0, 0, false, 0);
        return graphics.drawn.get(0);
    }

    @Test
    void labelAndButtonSwapSidesForBidirectionalFontsAndTheButtonFollowsEditable() {
        // Left to right: label at x, button flush right (10 + 300 - 150).
        assertEquals(new GuiGraphics.Drawn("Reset", 10, 46, 0xFFFFFF), render());
        assertEquals(160, button.getX());
        assertEquals(40, button.getY());
        assertTrue(button.active);
        // Bidirectional: label right-aligned (5 chars * 6 px), button at the left edge; not editable greys both.
        mc.font.setBidirectional(true);
        entry.setEditable(false);
        try {
            // 280 = 10 + 300 - 30 puts the label's right edge on the entry's right edge; grey
            // 0xA0A0A0 replaces white while the entry is not editable.
            assertEquals(new GuiGraphics.Drawn("Reset", 280, 46, 0xA0A0A0), render());
            assertEquals(10, button.getX());
            assertFalse(button.active);
        } finally {
            // The font is shared through mc, so it is reset in finally; otherwise a failure here
            // would leave later tests bidirectional.
            mc.font.setBidirectional(false);
        }
        // Rendering once more before the check, as the first check also followed a render, shows
        // that the button becomes active again once editable is back.
        entry.setEditable(true);
        render();
        assertTrue(button.active);
    }

    @Test
    void pressRunsTheCallbackAndNarrationPutsTheFieldNameFirst() {
        button.onPress();
        assertEquals(1, pressed.get());
        // The narration puts the label first and then the button text, giving "Reset: Go button".
        assertEquals("Reset: Go button", button.createNarrationMessage().getString());
        // assertSame: narratables hands out the very list children returns, not a copy.
        assertSame(entry.children(), entry.narratables());
    }
}
