// Stand-in for Minecraft's DebugScreenOverlay: the game-information lines of the debug screen.
// getGameInformation is public here so that tests can read it.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;

public class DebugScreenOverlay {
    public List<String> getGameInformation() {
        // Only two lines, where Minecraft's list has many more.
        List<String> lines = new ArrayList<>();
        lines.add("Minecraft");
        lines.add("P: " + Minecraft.getInstance().particleEngine.countParticles());
        return lines;
    }
}
