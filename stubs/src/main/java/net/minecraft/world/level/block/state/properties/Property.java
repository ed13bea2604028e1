// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

/** A named block-state property with a fixed, ordered list of possible values. */
public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> valueClass;

    protected Property(String name, Class<T> valueClass) { this.name = name; this.valueClass = valueClass; }

    public String getName() { return name; }
    public Class<T> getValueClass() { return valueClass; }
    public abstract List<T> getPossibleValues();
    public abstract String getName(T value);

    @Override public String toString() { return getClass().getSimpleName() + "{name=" + name + ", values=" + getPossibleValues() + "}"; }
}
