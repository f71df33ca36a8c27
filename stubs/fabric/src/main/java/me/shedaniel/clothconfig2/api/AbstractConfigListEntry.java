// Stand-in for Cloth Config's AbstractConfigListEntry: a config screen row with a field name, a value,
// an editable flag and child widgets.
package me.shedaniel.clothconfig2.api;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_6379;

public abstract class AbstractConfigListEntry<T> {
    private final class_2561 fieldName;
    private boolean editable = true;

    /**
     * The requiresRestart argument is dropped here; Cloth Config keeps it for isRequiresRestart.
     */
    public AbstractConfigListEntry(class_2561 fieldName, boolean requiresRestart) {
        this.fieldName = fieldName;
    }

    public abstract T getValue();

    public abstract Optional<T> getDefaultValue();

    public abstract List<? extends class_364> children();

    public abstract List<? extends class_6379> narratables();

    public void render(class_332 graphics, int index, int y, int x, int entryWidth, int entryHeight,
                       int mouseX, int mouseY, boolean hovered, float delta) {
    }

    public class_2561 getDisplayedFieldName() {
        return fieldName;
    }

    public int getPreferredTextColor() {
        return editable ? 0xFFFFFF : 0xA0A0A0;
    }

    /**
     * Reads only this entry's flag; Cloth Config also requires the screen to be editable.
     */
    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
