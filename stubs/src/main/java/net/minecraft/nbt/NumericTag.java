// Stand-in for Minecraft (net.minecraft.nbt), not its code: written from bakeries_sim's calls.
package net.minecraft.nbt;

import java.util.Optional;

public interface NumericTag extends Tag {
    Number box();

    default byte byteValue() {
        return box().byteValue();
    }

    default short shortValue() {
        return box().shortValue();
    }

    /**
     * A FloatTag or DoubleTag truncates toward zero here, so -1.5 gives -1; Minecraft's floor it
     * to -2.
     */
    default int intValue() {
        return box().intValue();
    }

    default long longValue() {
        return box().longValue();
    }

    default float floatValue() {
        return box().floatValue();
    }

    default double doubleValue() {
        return box().doubleValue();
    }

    @Override
    default Optional<Number> asNumber() {
        return Optional.of(box());
    }
}
