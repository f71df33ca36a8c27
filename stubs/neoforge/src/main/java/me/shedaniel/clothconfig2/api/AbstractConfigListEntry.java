// Stand-in for Cloth Config's AbstractConfigListEntry: a config screen row with a field name, a value,
// an editable flag and child widgets.
package me.shedaniel.clothconfig2.api;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.network.chat.Component;

public abstract class AbstractConfigListEntry<T> {
    private final Component fieldName;
    private boolean editable = true;

    /**
     * requiresRestart is ignored here; Cloth Config keeps it on each entry.
     */
    public AbstractConfigListEntry(Component fieldName, boolean requiresRestart) {
        this.fieldName = fieldName;
    }

    public abstract T getValue();

    public abstract Optional<T> getDefaultValue();

    public abstract List<? extends GuiEventListener> children();

    public abstract List<? extends NarratableEntry> narratables();

    public void render(GuiGraphics graphics, int index, int y, int x, int entryWidth, int entryHeight,
                       int mouseX, int mouseY, boolean hovered, float delta) {
    }

    public Component getDisplayedFieldName() {
        return fieldName;
    }

    public int getPreferredTextColor() {
        return editable ? 0xFFFFFF : 0xA0A0A0;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
