// Stand-in for LambDynLights (dev.lambdaurora.lambdynlights), not its code: written from bakeries_sim's calls.
package dev.lambdaurora.lambdynlights.api.entity.luminance;

import dev.lambdaurora.lambdynlights.api.item.ItemLightSourceManager;

import net.minecraft.world.entity.Entity;

/** How much light (0-15) an entity gives off. */
public interface EntityLuminance {
    Type type();

    int getLuminance(ItemLightSourceManager itemLightSourceManager, Entity entity);

    /** The kind of a luminance provider. */
    record Type(String name) {
        public static final Type VALUE = new Type("value");
    }
}
