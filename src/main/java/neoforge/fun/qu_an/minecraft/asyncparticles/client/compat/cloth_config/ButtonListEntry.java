/*
 * Config screen row that shows a label and one button running a given action, and stores no value
 * of its own. render places the label and the button each frame, mirroring their sides for
 * right-to-left fonts. The button is the row's only child, so it receives clicks and narration.
 */
package neoforge.fun.qu_an.minecraft.asyncparticles.client.compat.cloth_config;

import java.util.List;
import java.util.Optional;

import me.shedaniel.clothconfig2.api.AbstractConfigListEntry;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ButtonListEntry extends AbstractConfigListEntry<Void> {
    private final Button button;
    private final List<Button> widgets;

    public ButtonListEntry(Component fieldName, Component buttonText, Runnable onPress) {
        super(fieldName, false);
        // The 0, 0 position is overwritten in render every frame, so only the 150 by 20 size
        // lasts. Narration puts the field name in front of the button's own message.
        this.button = Button.builder(buttonText, b -> onPress.run())
                .bounds(0, 0, 150, 20)
                .createNarration(supplier ->
                        Component.empty()
                                .append(fieldName)
                                .append(": ")
                                .append(supplier.get()))
                .build();
        this.widgets = List.of(button);
    }

    @Override
    public Void getValue() {
        // There is nothing to save, so the value is null and the default is empty.
        return null;
    }

    @Override
    public Optional<Void> getDefaultValue() {
        return Optional.empty();
    }

    @Override
    public void render(GuiGraphics graphics, int index, int y, int x, int entryWidth,
                       int entryHeight, int mouseX, int mouseY, boolean isHovered, float delta) {
        super.render(graphics, index, y, x, entryWidth, entryHeight, mouseX, mouseY, isHovered, delta);
        Font font = Minecraft.getInstance().font;
        Component displayedName = getDisplayedFieldName();
        boolean bidirectional = font.isBidirectional();
        // Right-to-left fonts put the label flush right and the button at the left edge. Otherwise
        // the label sits on the left and the button at the right edge.
        int textX = bidirectional ? x + entryWidth - font.width(displayedName) : x;
        graphics.drawString(font, displayedName.getVisualOrderText(), textX, y + 6, getPreferredTextColor());

        int buttonX = bidirectional ? x : x + entryWidth - button.getWidth();
        button.setX(buttonX);
        button.setY(y);
        button.active = isEditable();
        button.render(graphics, mouseX, mouseY, delta);
    }

    /**
     * Both return the same one-element list, which is how the button gets input and narration.
     */
    @Override public List<Button> children() { return widgets; }
    @Override public List<Button> narratables() { return widgets; }
}
