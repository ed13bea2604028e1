// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.level.block;

public enum RenderShape { INVISIBLE, MODEL }
