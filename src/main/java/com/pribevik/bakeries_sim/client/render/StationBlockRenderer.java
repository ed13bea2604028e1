package com.pribevik.bakeries_sim.client.render;

import com.geckolib.renderer.GeoBlockRenderer;
import com.pribevik.bakeries_sim.block.station.StationBlockEntity;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;

/**
 * GeckoLib block-entity renderer for the Customer Station. Uses the standard
 * path-pattern loading — see {@link StationBlockModel}.
 */
public final class StationBlockRenderer extends GeoBlockRenderer<StationBlockEntity, BlockEntityRenderState> {
    public StationBlockRenderer(BlockEntityRendererProvider.Context ctx) {
        super(ctx, new StationBlockModel());
    }
}
