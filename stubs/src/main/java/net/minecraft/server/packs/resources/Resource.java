// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.server.packs.resources;

/** A resource found on the class path (assets/<namespace>/<path>). */
public final class Resource {
}
