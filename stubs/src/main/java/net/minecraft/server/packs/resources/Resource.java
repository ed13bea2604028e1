// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.server.packs.resources;

import java.net.URL;

/** A resource found on the class path (assets/<namespace>/<path>). */
public final class Resource {
    private final URL url;
    public Resource(URL url) { this.url = url; }
}
