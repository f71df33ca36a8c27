/*
 * A config-screen list entry that holds no config value and shows a label next to a single button
 * that runs a callback. The constructor builds the button once, and render moves it into place on
 * every frame. children and narratables expose the same one-element list, so input handling and
 * narration both reach the button.
 */
package fabric.fun.qu_an.minecraft.asyncparticles.client.compat.cloth_config;

import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4185;

public class ButtonListEntry extends AbstractConfigListEntry<Void> {
    private final class_4185 button;
    private final List<class_4185> widgets;

    public ButtonListEntry(class_2561 fieldName, class_2561 buttonText, Runnable onPress) {
        super(fieldName, false);
        // The builder wraps the callback so each press runs it. The 150 by 20 size is fixed, while
        // the position set here is overwritten in render.
        this.button = class_4185.method_46430(buttonText, b -> {
            onPress.run();
        }).method_46434(0, 0, 150, 20).method_46435(message -> {
            // The narrated text puts the field name and ": " in front of the button's own message.
            return class_2561.method_43473().method_10852(fieldName).method_27693(": ").method_10852(message.get());
        }).method_46431();
        this.widgets = List.of(button);
    }

    @Override
    public Void getValue() {
        // The entry stores no setting, so it reports no value and, below, no default.
        return null;
    }

    @Override
    public Optional<Void> getDefaultValue() {
        return Optional.empty();
    }

    @Override
    public void render(class_332 graphics, int index, int y, int x, int entryWidth, int entryHeight,
        int mouseX, int mouseY, boolean hovered, float delta) {
        // For a right-to-left font, the label is right-aligned and the button moves to the left
        // edge. Otherwise the label starts at x and the button is pushed to the right edge. With x
        // 10, entryWidth 300 and a 150-wide button, that puts the button at 160.
        super.render(graphics, index, y, x, entryWidth, entryHeight, mouseX, mouseY, hovered, delta);
        class_327 font = class_310.method_1551().field_1772;
        class_2561 fieldName = getDisplayedFieldName();
        boolean bidirectional = font.method_1726();
        int textX = bidirectional ? x + entryWidth - font.method_27525(fieldName) : x;
        graphics.method_35720(font, fieldName.method_30937(), textX, y + 6, getPreferredTextColor());

        this.button.method_46421(bidirectional ? x : x + entryWidth - button.method_25368());
        this.button.method_46419(y);
        // The button is active only while the entry is editable, so a locked entry shows the
        // button but does not run the callback.
        this.button.field_22763 = isEditable();
        button.method_25394(graphics, mouseX, mouseY, delta);
    }

    @Override
    public List<class_4185> children() {
        return widgets;
    }

    @Override
    public List<class_4185> narratables() {
        return widgets;
    }
}
