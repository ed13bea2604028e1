// Stand-in for NeoForge (net.neoforged), not its code: written from bakeries_sim's calls.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Posted around each player's tick (the server level posts it when it ticks the player). */
public abstract class PlayerTickEvent extends PlayerEvent {
    protected PlayerTickEvent(Player player) { super(player); }

    public static class Pre extends PlayerTickEvent {
        public Pre(Player player) { super(player); }
    }

    public static class Post extends PlayerTickEvent {
        public Post(Player player) { super(player); }
    }
}
