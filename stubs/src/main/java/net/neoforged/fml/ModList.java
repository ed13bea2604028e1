// Stand-in for FML (net.neoforged.fml), not its code: written from bakeries_sim's calls.
package net.neoforged.fml;

import net.neoforged.neoforgespi.language.IModInfo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * The loaded mods: the host itself and every mod standin.Loader loads (Bakeries, bakeries_sim).
 */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private ModList() {
        add(new ModContainer(info("minecraft", "Minecraft", "stand-in"), null));
        add(new ModContainer(info("neoforge", "NeoForge", "stand-in"), null));
    }

    public static ModList get() {
        return INSTANCE;
    }

    /** A mod info with the given id, display name and version. */
    public static IModInfo info(String modId, String displayName, String version) {
        return new IModInfo() {
            public String getModId() {
                return modId;
            }

            public String getDisplayName() {
                return displayName;
            }

            public Object getVersion() {
                return version;
            }

            @Override
            public String toString() {
                return modId + " " + version;
            }
        };
    }

    /** Adds (or replaces) a loaded mod. */
    public synchronized void add(ModContainer container) {
        mods.put(container.getModId(), container);
    }

    public synchronized boolean isLoaded(String modId) {
        return mods.containsKey(modId);
    }

    public synchronized Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public synchronized int size() {
        return mods.size();
    }
}
