/*
 * Carries per-frame bread spirit data from extraction to rendering. It holds the skin id and model
 * scale, plus an equipped flag, sway angles, and an owner position and yaw that callers set and
 * read through plain accessors.
 */
package com.pribevik.bakeries_sim.client.render;

import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public final class BreadSpiritRenderState extends EntityRenderState {
  private BreadSpiritEntity entity;
  /**
   * This is not "tiramisu", so a state that is never updated renders with the default model.
   */
  private String skinId = "sweet_dough_default";
  private float renderScale = 1.0F;
  public float renderScale() { return renderScale; }
  public void setRenderScale(float s) { this.renderScale = s; }
  private boolean equipped = false;
  private float swayAngleX = 0.0F;
  private float swayAngleZ = 0.0F;
  private double ownerX, ownerY, ownerZ;
  private float ownerYRot;

  public double ownerX() { return ownerX; }
  public double ownerY() { return ownerY; }
  public double ownerZ() { return ownerZ; }
  public float ownerYRot() { return ownerYRot; }
  public void setOwnerPos(double x, double y, double z, float yRot) {
    this.ownerX = x; this.ownerY = y; this.ownerZ = z; this.ownerYRot = yRot;
  }

  public boolean isEquipped() { return equipped; }
  public void setEquipped(boolean e) { this.equipped = e; }
  public float swayAngleX() { return swayAngleX; }
  public void setSwayAngleX(float a) { this.swayAngleX = a; }
  public float swayAngleZ() { return swayAngleZ; }
  public void setSwayAngleZ(float a) { this.swayAngleZ = a; }

  public String skinId() { return skinId; }
  public void setSkinId(String skinId) {
    // Null or blank ids are ignored, which keeps the previous or default skin rather than clearing
    // it.
    if (skinId != null && !skinId.isBlank()) this.skinId = skinId;
  }
  /**
   * Builds a new state and copies the skin id straight from the entity, skipping setSkinId's blank
   * check; a non-spirit entity gives a state with every default.
   */
  public BreadSpiritRenderState create(Entity entity, Void relatedObject) {
    BreadSpiritRenderState state = new BreadSpiritRenderState();
    if (entity instanceof BreadSpiritEntity bread) {
      state.entity = bread;
      state.skinId = bread.skinId();
    }
    return state;
  }
}
