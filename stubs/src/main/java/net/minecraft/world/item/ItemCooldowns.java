// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Per-player item cooldowns counted in ticks. */
public class ItemCooldowns {
    private final Map<Item, Integer> cooldowns = new HashMap<>();

    public void addCooldown(ItemStack stack, int ticks) { cooldowns.put(stack.getItem(), ticks); }

    public boolean isOnCooldown(ItemStack stack) { return cooldowns.getOrDefault(stack.getItem(), 0) > 0; }

    public void tick() {
        cooldowns.replaceAll((item, t) -> t - 1);
        cooldowns.values().removeIf(t -> t <= 0);
    }
}
