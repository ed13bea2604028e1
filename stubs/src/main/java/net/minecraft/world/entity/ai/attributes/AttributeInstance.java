// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Holder;

/** One attribute of one entity: a base value (no modifiers in this stand-in). */
public class AttributeInstance {
    private final Holder<Attribute> attribute;
    private double baseValue;

    public AttributeInstance(Holder<Attribute> attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public double getBaseValue() { return baseValue; }
    public void setBaseValue(double value) { this.baseValue = value; }
    public double getValue() { return attribute.value().sanitizeValue(baseValue); }
}
