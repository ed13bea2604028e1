// Stand-in for LambDynLights (dev.lambdaurora.lambdynlights), not its code: written from bakeries_sim's calls.
package dev.lambdaurora.lambdynlights.api.entity;

import dev.lambdaurora.lambdynlights.api.entity.luminance.EntityLuminance;
import dev.lambdaurora.lambdynlights.api.event.Event;

import net.minecraft.world.entity.EntityType;

/** Entity light sources: listeners of {@link #onRegisterEvent()} register luminances per entity type. */
public interface EntityLightSourceManager {
    Event<OnRegister> onRegisterEvent();

    @FunctionalInterface
    interface OnRegister {
        void onRegister(RegisterContext context);
    }

    interface RegisterContext {
        void register(EntityType<?> entityType, EntityLuminance... luminances);
    }
}
