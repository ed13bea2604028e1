// Stand-in for Minecraft (net.minecraft.network.codec), not its code: written from bakeries_sim's calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buffer);
}
