// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.server.packs.resources;

import java.net.URL;
import java.util.Optional;
import net.minecraft.resources.Identifier;

/** Looks resources up as assets/<namespace>/<path> on the class path (the mod's jar/resources dir). */
public class ResourceManager {
    private final ClassLoader loader;
    public ResourceManager() { this(ResourceManager.class.getClassLoader()); }
    public ResourceManager(ClassLoader loader) { this.loader = loader; }

    public Optional<Resource> getResource(Identifier id) {
        URL url = loader.getResource("assets/" + id.getNamespace() + "/" + id.getPath());
        return url == null ? Optional.empty() : Optional.of(new Resource());
    }
}
