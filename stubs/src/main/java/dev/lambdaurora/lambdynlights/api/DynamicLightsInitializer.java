// Stand-in for LambDynLights (dev.lambdaurora.lambdynlights), not its code: written from bakeries_sim's calls.
package dev.lambdaurora.lambdynlights.api;

/** A mod's dynamic-lights entry point, named in its metadata under {@code lambdynlights:initializer}. */
public interface DynamicLightsInitializer {
    void onInitializeDynamicLights(DynamicLightsContext context);
}
