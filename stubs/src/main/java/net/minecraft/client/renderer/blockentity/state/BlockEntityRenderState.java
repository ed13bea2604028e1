// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.renderer.blockentity.state;

import com.geckolib.renderer.base.GeoRenderState;

/** What a renderer needs of a block entity for one frame; GeckoLib makes it a GeoRenderState. */
public class BlockEntityRenderState implements GeoRenderState {
}
