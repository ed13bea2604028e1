// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.food;

/** A player's hunger: food level (0..20) and saturation. */
public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    public void eat(int nutrition, float saturation) {
        foodLevel = Math.max(0, Math.min(20, foodLevel + nutrition));
        saturationLevel = Math.max(0, Math.min(foodLevel, saturationLevel + saturation));
    }

    public int getFoodLevel() { return foodLevel; }
    public void setFoodLevel(int level) { this.foodLevel = level; }
    public boolean needsFood() { return foodLevel < 20; }
}
