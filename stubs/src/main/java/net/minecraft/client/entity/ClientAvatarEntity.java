// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.entity;

/** Marks the client half's player-like entities (the local player). */
public interface ClientAvatarEntity {
}
