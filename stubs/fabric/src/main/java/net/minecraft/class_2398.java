// Stand-in for Minecraft's ParticleTypes (class_2398): the types the code spawns.
package net.minecraft;

public final class class_2398 {
    public static final class_2400 field_11242 = new class_2400(false);

    private class_2398() {
    }
}
