// Stand-in for Minecraft's Font (class_327): 6 pixels per character; right-to-left set with setBidirectional.
package net.minecraft;

public class class_327 {
    private boolean bidirectional;

    /**
     * A settable flag here, where Minecraft asks the current language.
     */
    public boolean method_1726() {
        return bidirectional;
    }

    public void setBidirectional(boolean bidirectional) {
        this.bidirectional = bidirectional;
    }

    public int method_27525(class_5348 text) {
        return text.getString().length() * 6;
    }
}
