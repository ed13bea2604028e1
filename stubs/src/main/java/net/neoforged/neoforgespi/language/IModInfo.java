// Stand-in for NeoForge SPI (net.neoforged.neoforgespi), not its code: written from bakeries_sim's calls.
package net.neoforged.neoforgespi.language;

/** What a mod's neoforge.mods.toml says about it. */
public interface IModInfo {
    String getModId();

    String getDisplayName();

    /** The version (printed with toString()). */
    Object getVersion();
}
