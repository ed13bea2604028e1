// Stand-in for LambDynLights (dev.lambdaurora.lambdynlights), not its code: written from bakeries_sim's calls.
package dev.lambdaurora.lambdynlights.api.item;

/** Item light sources: how much light (0-15) an item stack gives off when held. */
public interface ItemLightSourceManager {
}
