// Stand-in for the game's start (the host's part), not its code: shared by the example and the tests.
package standin;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;

import java.util.ArrayList;
import java.util.List;

/**
 * One running game: the mods loaded once per JVM through {@link Loader}, then a server with an overworld whose
 * ground is a stone floor at y=63 around the origin, players who log in, and a client half that follows the first one.
 */
public final class Host {
    public static final int FLOOR_Y = 63;
    private static final int FLOOR_RADIUS = 24;
    private static Loader.Loaded loaded;

    public final MinecraftServer server;
    public final ServerLevel overworld;
    private Screenshot lastScreen;

    private Host(MinecraftServer server) {
        this.server = server;
        this.overworld = server.overworld();
    }

    /** Loads the given @Mod classes (once per JVM, dependencies first) and starts a new server. */
    public static synchronized Host start(Class<?>... modClasses) {
        if (loaded == null) loaded = Loader.load(modClasses);
        Host host = new Host(new MinecraftServer());
        for (int x = -FLOOR_RADIUS; x <= FLOOR_RADIUS; x++) {
            for (int z = -FLOOR_RADIUS; z <= FLOOR_RADIUS; z++) {
                host.overworld.setBlock(new BlockPos(x, FLOOR_Y, z), Blocks.STONE.defaultBlockState(), 3);
            }
        }
        return host;
    }

    /** A player logs in at the floor's centre; the first one is the client half's local player. */
    public ServerPlayer join(String name, int permissionLevel) {
        ServerPlayer player = new ServerPlayer(server, overworld, name);
        player.standinSetPermissionLevel(permissionLevel);
        player.snapTo(0.5, FLOOR_Y + 1, 0.5, 0, 0);
        if (Minecraft.getInstance().player == null) Minecraft.getInstance().standinJoin(player); // connected before login
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** Server ticks, each followed by a client tick. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer();
            Minecraft.getInstance().standinTick();
        }
    }

    /**
     * Runs one typed command as the player through the server's dispatcher, ticks 20 times, and returns what the
     * player got meanwhile: chat, titles and other received lines, then the text of a screen that is open.
     */
    public List<String> command(ServerPlayer player, String line) {
        int seen = player.standinLog().size();
        server.getCommands().performPrefixedCommand(CommandSourceStack.forPlayer(player), line);
        tick(20);
        List<String> got = new ArrayList<>(player.standinLog().subList(seen, player.standinLog().size()));
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen != null) {
            Screenshot shot = new Screenshot(mc.screen, mc.standinDrawScreen(0, 0).standinText());
            if (!shot.equals(lastScreen)) {
                got.add("screen: " + mc.screen.getClass().getSimpleName());
                shot.text().forEach(text -> got.add("  | " + text));
            }
            lastScreen = shot;
        }
        return got;
    }

    /** Stops the server (posting the stopping event) and leaves the client half. */
    public void stop() {
        server.stopServer();
        Minecraft.getInstance().standinLeave();
    }

    private record Screenshot(Object screen, List<String> text) {
    }
}
