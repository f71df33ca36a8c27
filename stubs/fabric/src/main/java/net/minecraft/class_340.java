// Stand-in for Minecraft's DebugScreenOverlay (class_340): the game-information lines of the debug screen.
// getGameInformation (method_1835) is public here so tests can read it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_340 {
    /**
     * Only a title line and the particle line, unlike Minecraft's longer list.
     */
    public List<String> method_1835() {
        List<String> lines = new ArrayList<>();
        lines.add("Minecraft");
        lines.add("P: " + class_310.method_1551().field_1713.method_3052());
        return lines;
    }
}
