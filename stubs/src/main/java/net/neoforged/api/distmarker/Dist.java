// Stand-in for NeoForge (net.neoforged.api.distmarker), not its code: written from bakeries_sim's calls.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER;
}
