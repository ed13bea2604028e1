package com.pribevik.bakeries_sim.quality;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;

/**
 * Per-tier food properties and temporary effects for quality foods.
 *
 * Effects are short (5-15s) with mild amplification.
 */
public final class QualityFoodEffects {

    /** Base nutrition before the per-tier uplift. */
    private static final int BASE_NUTRITION = 5;

    /** Base saturation multiplier (scales with quality). */
    private static final float BASE_SATURATION = 0.6F;

    private QualityFoodEffects() {}

    /**
     * Build FoodProperties for the given quality: nutrition and saturation
     * grow by 25% of the base per quality id.
     */
    public static FoodProperties foodPropertiesFor(BreadQuality quality) {
        int nutrition = Math.round(BASE_NUTRITION * (1.0f + quality.id() * 0.25f));
        float saturation = BASE_SATURATION * (1.0f + quality.id() * 0.25f);
        return new FoodProperties.Builder()
                .nutrition(Math.max(1, nutrition))
                .saturationModifier(saturation)
                .build();
    }

    /**
     * Apply the tier's temporary effects to the eater.
     */
    public static void applyEffects(ServerPlayer player, BreadQuality quality) {
        switch (quality) {
            case SUPERIOR -> {
                // Small saturation pulse
                player.addEffect(new MobEffectInstance(
                        MobEffects.SATURATION, 100, 0, false, true));
            }
            case EXQUISITE -> {
                // Bonus satiety + short speed
                player.addEffect(new MobEffectInstance(
                        MobEffects.SATURATION, 200, 1, false, true));
                player.addEffect(new MobEffectInstance(
                        MobEffects.SPEED, 100, 0, false, true));
            }
            case ROYAL -> {
                // Longer satiety + speed + short strength
                player.addEffect(new MobEffectInstance(
                        MobEffects.SATURATION, 300, 1, false, true));
                player.addEffect(new MobEffectInstance(
                        MobEffects.SPEED, 200, 0, false, true));
                player.addEffect(new MobEffectInstance(
                        MobEffects.STRENGTH, 100, 0, false, true));
            }
            default -> {
                // Other tiers — no extra effect
            }
        }
    }
}
