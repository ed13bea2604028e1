// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import net.minecraft.commands.Commands;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * The integrated server of this one-process host: the overworld, nether and end levels, the player list, the
 * tick count, the task queue and the commands. The host makes one with {@code new MinecraftServer()} (after the
 * mod is loaded: making it becomes the current server and builds the commands, which posts RegisterCommandsEvent)
 * and calls {@link #tickServer()} once per game tick (20 per second of game time).
 */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final Commands commands;
    private final Queue<TickTask> tasks = new ArrayDeque<>();
    private int tickCount;
    private boolean running = true;

    public MinecraftServer() {
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) levels.put(key, new ServerLevel(this, key));
        this.playerList = new PlayerList(this);
        ServerLifecycleHooks.standinSetCurrentServer(this);
        this.commands = new Commands();
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }
    public PlayerList getPlayerList() { return playerList; }
    public int getTickCount() { return tickCount; }
    public boolean isRunning() { return running; }
    public Commands getCommands() { return commands; }

    /** Queues a task for the server thread. */
    public void schedule(TickTask task) { tasks.add(task); }

    /**
     * One game tick: ServerTickEvent.Pre, tick count + 1, each level between LevelTickEvent.Pre/Post (its
     * entities, players with PlayerTickEvent), ServerTickEvent.Post; then the queued tasks run, as the game
     * runs them in the time left before the next tick (a TickTask's tick does not delay it).
     */
    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        tickCount++;
        for (ServerLevel level : new ArrayList<>(levels.values())) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(level));
            level.tick();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
        runAllTasks();
    }

    /** Runs the queued tasks (also those they queue). */
    public void runAllTasks() {
        TickTask task;
        while ((task = tasks.poll()) != null) task.run();
    }

    /** Stops: ServerStoppingEvent, then every player logs out; it is no longer the current server. */
    public void stopServer() {
        if (!running) return;
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        // Unlike the game's stopServer, nothing is saved here: no levels, players or data storage.
        for (ServerPlayer p : new ArrayList<>(playerList.getPlayers())) playerList.remove(p);
        runAllTasks();
        running = false;
        if (ServerLifecycleHooks.getCurrentServer() == this) ServerLifecycleHooks.standinSetCurrentServer(null);
    }
}
