// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public final class RenderPipelines {
    private RenderPipelines() {}
    public static final RenderPipeline GUI_TEXTURED = new RenderPipeline("gui_textured");
}
