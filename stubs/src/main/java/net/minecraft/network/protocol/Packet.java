// Stand-in for Minecraft (net.minecraft.network.protocol), not its code: written from bakeries_sim's calls.
package net.minecraft.network.protocol;

/** A game packet for listener type T (this host has no connection: packets are handed over in-process). */
public interface Packet<T> {
}
