// Stand-in for NeoForge (net.neoforged.neoforge), not its code: written from bakeries_sim's calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Game bus: posted before and after each client tick (Minecraft.standinTick). */
public abstract class ClientTickEvent extends Event {
    protected ClientTickEvent() {}

    public static class Pre extends ClientTickEvent { public Pre() {} }
    public static class Post extends ClientTickEvent { public Post() {} }
}
