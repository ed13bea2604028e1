// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private RenderTypes() {}
    public static RenderType entityCutout(Identifier texture, boolean affectsOutline) { return new RenderType("entity_cutout", texture); }
}
