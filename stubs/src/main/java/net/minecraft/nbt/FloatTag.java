// Stand-in for Minecraft (net.minecraft.nbt), not its code: written from bakeries_sim's calls.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    public static FloatTag valueOf(float value) {
        return new FloatTag(value);
    }

    @Override
    public byte getId() {
        return TAG_FLOAT;
    }

    @Override
    public FloatTag copy() {
        return this;
    }

    @Override
    public Number box() {
        return Float.valueOf(value);
    }

    @Override
    public String toString() {
        return value + "f";
    }
}
