// Stand-in for LambDynLights (dev.lambdaurora.lambdynlights), not its code: written from bakeries_sim's calls.
package dev.lambdaurora.lambdynlights.api;

import dev.lambdaurora.lambdynlights.api.entity.EntityLightSourceManager;

/** What an initializer is given: the entity light source manager. */
public interface DynamicLightsContext {
    EntityLightSourceManager entityLightSourceManager();
}
