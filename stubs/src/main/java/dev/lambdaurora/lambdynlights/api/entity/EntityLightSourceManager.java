// Stand-in for LambDynLights (dev.lambdaurora.lambdynlights), not its code: written from bakeries_sim's calls.
package dev.lambdaurora.lambdynlights.api.entity;

import dev.lambdaurora.lambdynlights.api.entity.luminance.EntityLuminance;
import dev.lambdaurora.lambdynlights.api.event.Event;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/** Entity light sources: listeners of {@link #onRegisterEvent()} register luminances per entity type. */
public interface EntityLightSourceManager {
    Event<OnRegister> onRegisterEvent();

    /** The light level (0-15) the entity gives off from the registered luminances. */
    int getLuminance(Entity entity);

    @FunctionalInterface
    interface OnRegister {
        void onRegister(RegisterContext context);
    }

    interface RegisterContext {
        void register(EntityType<?> entityType, EntityLuminance... luminances);
    }
}
