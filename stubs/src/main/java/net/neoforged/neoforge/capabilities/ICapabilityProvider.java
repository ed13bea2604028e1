// Stand-in for NeoForge (net.neoforged), not its code: written from bakeries_sim's calls.
package net.neoforged.neoforge.capabilities;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
