// Stand-in for Minecraft (net.minecraft.network.codec), not its code: written from bakeries_sim's calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
