// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package com.mojang.blaze3d.pipeline;

/**
 * Only a name here. Minecraft's RenderPipeline is a class that also holds shaders and draw state.
 */
public record RenderPipeline(String name) {
}
