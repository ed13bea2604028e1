// Stand-in for FML (net.neoforged.fml), not its code: written from bakeries_sim's calls.
package net.neoforged.fml;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforgespi.language.IModInfo;

import java.util.ArrayList;
import java.util.List;

/** A loaded mod: its info, its event bus (null for mods without one) and its configs. */
public class ModContainer {
    private final IModInfo modInfo;
    private final IEventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(IModInfo modInfo, IEventBus eventBus) {
        this.modInfo = modInfo;
        this.eventBus = eventBus;
    }

    public String getModId() {
        return modInfo.getModId();
    }

    public IModInfo getModInfo() {
        return modInfo;
    }

    /** Registers a config, read from (and saved to) CONFIGDIR/<modid>-<type>.toml. */
    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        registerConfig(type, spec, getModId() + "-" + type.extension() + ".toml");
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        ModConfig config = new ModConfig(type, spec, getModId(), FMLPaths.CONFIGDIR.get().resolve(fileName));
        configs.add(config);
        // This loads at once for every type, SERVER included. NeoForge loads SERVER configs only
        // when a server starts.
        config.load();
    }

    @Override
    public String toString() {
        return "ModContainer[" + getModId() + "]";
    }
}
