// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.inventory.tooltip;

/** A non-text part of a tooltip (e.g. an image). */
public interface TooltipComponent {
}
