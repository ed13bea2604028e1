// Stand-in for NeoForge (net.neoforged.neoforge), not its code: written from bakeries_sim's calls.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

/** The running server (set by the host when it starts one). */
public final class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    public static void standinSetCurrentServer(MinecraftServer server) {
        currentServer = server;
    }
}
