/*
 * Tests ButtonListEntry's layout, active state, press callback and narration against a client
 * opened once for the class. Each test builds a new entry and counter as instance fields. The
 * button is taken from the entry's children, and render returns the first thing drawn, which is
 * the label.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.compat.cloth_config;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4185;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ButtonListEntryTest {
    static class_310 mc;
    final AtomicInteger pressed = new AtomicInteger();
    final ButtonListEntry entry = new ButtonListEntry(class_2561.method_43470("Reset"), class_2561.method_43470("Go"), pressed::incrementAndGet);
    /**
     * The entry's first child is the button that all assertions inspect.
     */
    final class_4185 button = (class_4185) entry.children().get(0);

    @BeforeAll
    static void open() {
        mc = new class_310();
    }

    @AfterAll
    static void close() {
        mc.close();
    }

    class_332.Drawn render() {
        class_332 graphics = new class_332();
        // Draws at y 40, x 10 and width 300; the button's position and active flag are updated by
        // this call.
        entry.render(graphics, 0, 40, 10, 300, 24, 0, 0, false, 0);
        return graphics.drawn.get(0);
    }

    @Test
    void labelAndButtonSwapSidesForBidirectionalFontsAndTheButtonFollowsEditable() {
        // Left to right: label at x, button flush right (10 + 300 - 150).
        assertEquals(new class_332.Drawn("Reset", 10, 46, 0xFFFFFF), render());
        assertEquals(160, button.method_46426());
        assertEquals(40, button.method_46427());
        assertTrue(button.field_22763);
        // Bidirectional: label right-aligned (5 chars * 6 px), button at the left edge; not editable greys both.
        mc.field_1772.setBidirectional(true);
        entry.setEditable(false);
        try {
            // Right-aligned, the label sits at 10 + 300 - 30 = 280, and it is drawn in grey
            // 0xA0A0A0 instead of white.
            assertEquals(new class_332.Drawn("Reset", 280, 46, 0xA0A0A0), render());
            assertEquals(10, button.method_46426());
            assertFalse(button.field_22763);
        } finally {
            // The font is shared through the static client, so bidirectional mode is switched off
            // even when an assertion fails.
            mc.field_1772.setBidirectional(false);
        }
        entry.setEditable(true);
        // The button's active flag follows editable only after another render, which is why render
        // is called before the check.
        render();
        assertTrue(button.field_22763);
    }

    @Test
    void pressRunsTheCallbackAndNarrationPutsTheFieldNameFirst() {
        button.method_25306();
        assertEquals(1, pressed.get());
        // The narration puts the field name first, "Reset", then the button label, "Go".
        assertEquals("Reset: Go button", button.method_25360().getString());
        // The same list object is returned for narration as for children.
        assertSame(entry.children(), entry.narratables());
    }
}
