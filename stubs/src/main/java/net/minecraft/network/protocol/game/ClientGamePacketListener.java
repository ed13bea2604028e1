// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.network.protocol.game;

/** The client half's game-packet handler type (packets here are handed over in-process). */
public interface ClientGamePacketListener {
}
