// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

/** A named way of drawing (here only a name and its texture; nothing is drawn). */
public record RenderType(String name, Identifier texture) {
}
