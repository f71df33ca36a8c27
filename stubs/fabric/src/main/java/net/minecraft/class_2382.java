// Stand-in for Minecraft's Vec3i (class_2382): an integer vector.
package net.minecraft;

public class class_2382 {
    private int field_11175;
    private int field_11174;
    private int field_11173;

    public class_2382(int x, int y, int z) {
        this.field_11175 = x;
        this.field_11174 = y;
        this.field_11173 = z;
    }

    public int method_10263() {
        return field_11175;
    }

    public int method_10264() {
        return field_11174;
    }

    public int method_10260() {
        return field_11173;
    }

    protected class_2382 method_20787(int x) {
        this.field_11175 = x;
        return this;
    }

    protected class_2382 method_10099(int y) {
        this.field_11174 = y;
        return this;
    }

    protected class_2382 method_20788(int z) {
        this.field_11173 = z;
        return this;
    }

    public int method_19455(class_2382 other) {
        return Math.abs(other.method_10263() - field_11175) + Math.abs(other.method_10264() - field_11174)
                + Math.abs(other.method_10260() - field_11173);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2382 v && v.method_10263() == field_11175 && v.method_10264() == field_11174
                && v.method_10260() == field_11173;
    }

    @Override
    public int hashCode() {
        return (field_11174 + field_11173 * 31) * 31 + field_11175;
    }
}
