// Stand-in for Minecraft (net.minecraft.nbt), not its code: written from bakeries_sim's calls.
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    public static final ByteTag ZERO = new ByteTag((byte) 0);
    public static final ByteTag ONE = new ByteTag((byte) 1);

    public static ByteTag valueOf(boolean value) {
        return value ? ONE : ZERO;
    }

    public static ByteTag valueOf(byte value) {
        // Allocates a new tag each time; Minecraft returns a cached instance for every byte value.
        return new ByteTag(value);
    }

    @Override
    public byte getId() {
        return TAG_BYTE;
    }

    @Override
    public ByteTag copy() {
        return this;
    }

    @Override
    public Number box() {
        return Byte.valueOf(value);
    }

    @Override
    public String toString() {
        return value + "b";
    }
}
