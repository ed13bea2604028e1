// Stand-in for FML (net.neoforged.fml), not its code: written from bakeries_sim's calls.
package net.neoforged.fml.event;

/** Marker of events posted on a mod's own bus. */
public interface IModBusEvent {
}
