/*
 * Renders bread spirits with GeckoLib through BreadSpiritModel. It copies each entity's skin id
 * and scale into the render state, then applies that scale on top of the size GeckoLib computes.
 */
package com.pribevik.bakeries_sim.client.render;

import com.geckolib.renderer.GeoEntityRenderer;
import com.geckolib.renderer.base.RenderPassInfo;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;

public final class BreadSpiritRenderer extends GeoEntityRenderer<BreadSpiritEntity, BreadSpiritRenderState> {
  public BreadSpiritRenderer(EntityRendererProvider.Context context) {
    super(context, new BreadSpiritModel());
  }

  @Override
  public BreadSpiritRenderState createRenderState(BreadSpiritEntity entity, Void ctx) {
    return new BreadSpiritRenderState();
  }

  @Override
  public void extractRenderState(BreadSpiritEntity entity, BreadSpiritRenderState state, float partialTick) {
    super.extractRenderState(entity, state, partialTick);
    state.setSkinId(entity.skinId());
    state.setRenderScale(entity.getScale());
  }

  @Override
  public void scaleModelForRender(RenderPassInfo passInfo, float widthScale, float heightScale) {
    Object rs = passInfo.renderState();
    float k = rs instanceof BreadSpiritRenderState bs ? bs.renderScale() : 1.0F;
    // Multiplies both axes by the entity scale, so a scale of 0.5 halves width and height; any
    // other state type uses a factor of 1.
    super.scaleModelForRender(passInfo, widthScale * k, heightScale * k);
  }

}
