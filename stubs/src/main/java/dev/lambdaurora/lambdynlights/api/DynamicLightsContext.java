// Stand-in for LambDynLights (dev.lambdaurora.lambdynlights), not its code: written from bakeries_sim's calls.
package dev.lambdaurora.lambdynlights.api;

import dev.lambdaurora.lambdynlights.api.entity.EntityLightSourceManager;
import dev.lambdaurora.lambdynlights.api.item.ItemLightSourceManager;

/** What an initializer is given: the entity and item light source managers. */
public interface DynamicLightsContext {
    EntityLightSourceManager entityLightSourceManager();

    ItemLightSourceManager itemLightSourceManager();
}
