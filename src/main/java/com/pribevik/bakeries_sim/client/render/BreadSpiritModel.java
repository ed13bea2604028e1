/*
 * Chooses GeckoLib model, texture and animation paths for bread spirits by skin. The skin id
 * "tiramisu" selects the tiramisu_sprite assets, and any other id, including null, selects the
 * sweet_dough_spirit defaults. Model and texture read the skin from the render state, while
 * animation reads it from the entity.
 */
package com.pribevik.bakeries_sim.client.render;

import com.geckolib.model.DefaultedEntityGeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;

import net.minecraft.resources.Identifier;

public final class BreadSpiritModel extends DefaultedEntityGeoModel<BreadSpiritEntity> {
  private static final String MOD_ID = "bakeries_sim";
  private static final String DEFAULT_MODEL = "sweet_dough_spirit";

  public BreadSpiritModel() {
    super(Identifier.fromNamespaceAndPath(MOD_ID, "entity/" + DEFAULT_MODEL));
  }

  private static String modelNameFor(GeoRenderState state) {
    // Any state that is not a BreadSpiritRenderState falls back to the default model.
    if ((Object) state instanceof BreadSpiritRenderState bs) {
      String sid = bs.skinId();
      if (sid != null && sid.equals("tiramisu")) {
        return "tiramisu_sprite";
      }
    }
    return DEFAULT_MODEL;
  }

  public Identifier getModelResource(GeoRenderState state) {
    String name = modelNameFor(state);
    // The name is used for both the folder and the file, so tiramisu gives
    // entity/tiramisu_sprite/tiramisu_sprite and
    // textures/entity/tiramisu_sprite/tiramisu_sprite.png.
    return Identifier.fromNamespaceAndPath(MOD_ID, "entity/" + name + "/" + name);
  }

  public Identifier getTextureResource(GeoRenderState state) {
    String name = modelNameFor(state);
    return Identifier.fromNamespaceAndPath(MOD_ID, "textures/entity/" + name + "/" + name + ".png");
  }

  @Override
  public Identifier getAnimationResource(BreadSpiritEntity animatable) {
    String name = DEFAULT_MODEL;
    if (animatable != null) {
      String sid = animatable.skinId();
      if (sid != null && sid.equals("tiramisu")) {
        name = "tiramisu_sprite";
      }
    }
    return Identifier.fromNamespaceAndPath(MOD_ID, "entity/" + name + "/" + name);
  }
}
