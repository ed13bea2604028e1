// Stand-in for Minecraft (net.minecraft.network.protocol), not its code: written from bakeries_sim's calls.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND,
    CLIENTBOUND
}
