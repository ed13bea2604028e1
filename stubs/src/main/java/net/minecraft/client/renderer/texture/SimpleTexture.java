// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

/** A texture named by a resource location (loaded lazily in the game; here only named). */
public class SimpleTexture extends AbstractTexture {
    private final Identifier location;
    public SimpleTexture(Identifier location) { this.location = location; }
    public Identifier location() { return location; }
}
