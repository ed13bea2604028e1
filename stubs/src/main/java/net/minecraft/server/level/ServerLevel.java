// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.saveddata.DimensionDataStorage;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * A server level: keeps its entities (by id, in join order) and players, its saved data, forced chunks and
 * game time. {@link #tick()} is called by MinecraftServer.tickServer between the LevelTickEvents.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final Set<Long> forcedChunks = new LinkedHashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    @Override public MinecraftServer getServer() { return server; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    @Override public List<ServerPlayer> players() { return players; }
    @Override protected Iterable<? extends Entity> standinEntities() { return entities.values(); }

    // ---- entities ----

    /** Adds the entity (posting EntityJoinLevelEvent; canceled = not added). False if removed or already here. */
    @Override
    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.get(entity.getId()) == entity || getEntity(entity.getUUID()) != null) return false;
        entity.setLevel(this);
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        entities.put(entity.getId(), entity);
        if (entity instanceof ServerPlayer sp && !players.contains(sp)) players.add(sp);
        return true;
    }

    /** Every entity of this level, wherever it stands, that the test picks out and the filter passes. */
    public <T extends Entity> List<? extends T> getEntities(EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities.values()) {
            T t = test.tryCast(e);
            if (t != null && !e.isRemoved() && filter.test(t)) out.add(t);
        }
        return out;
    }

    /** A player joining this level (login, respawn). */
    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }

    /** Takes a player out without removing it from the game (logout keeps it removed, respawn replaces it). */
    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        player.remove(reason);
        entities.remove(player.getId(), player);
        players.remove(player);
    }

    /** One tick: game time, then every entity (players with PlayerTickEvent Pre/Post around), then removals. */
    public void tick() {
        gameTime++;
        for (Entity e : new ArrayList<>(entities.values())) {
            if (e.isRemoved()) continue;
            if (e instanceof Player p) {
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(p));
                e.tick();
                NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
            } else {
                e.tick();
            }
        }
        entities.values().removeIf(e -> e.isRemoved() && !(e instanceof ServerPlayer));
    }

    // ---- forced chunks ----

    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        long key = (long) chunkX & 0xFFFFFFFFL | ((long) chunkZ & 0xFFFFFFFFL) << 32;
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    // ---- sounds and particles ----

    /** Players within range (16 blocks, more for loud sounds) hear it: ServerPlayer keeps it in its log. */
    @Override
    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // The sound's fixedRange is ignored here. The game uses it, when present, in place of this
        // volume-based range of 16 blocks or 16 times the volume.
        double range = Math.max(16.0, 16.0 * volume);
        for (ServerPlayer p : players) {
            if (p != except && p.distanceToSqr(x, y, z) <= range * range) p.standinHearSound(String.valueOf(sound.location()));
        }
    }

    @Override
    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    /** Particles are not drawn by this stand-in; returns how many players would have been sent them (within 32 blocks). */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        int n = 0;
        for (ServerPlayer p : players) if (p.distanceToSqr(x, y, z) <= 32 * 32) n++;
        return n;
    }

    // ---- the stand-in's block actions (what the game does when a player places / breaks, or something explodes) ----

    /**
     * An entity places state at pos: the state is set, then BlockEvent.EntityPlaceEvent is posted; if it is
     * canceled the previous state (and block entity) is put back. Returns true if the block stayed.
     */
    public boolean standinPlaceBlock(BlockPos pos, BlockState state, BlockState placedAgainst, Entity placer) {
        BlockPos at = pos.immutable();
        BlockState before = getBlockState(at);
        BlockEntity beforeBe = blockEntities.get(at);
        if (!setBlock(at, state, Block.UPDATE_ALL)) return false;
        BlockEvent.EntityPlaceEvent event = new BlockEvent.EntityPlaceEvent(this, at, state, placedAgainst, placer);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) {
            if (getBlockState(at) == state) {
                setBlock(at, before, Block.UPDATE_ALL);
                if (beforeBe != null) setBlockEntity(beforeBe);
            }
            return false;
        }
        return true;
    }

    /**
     * A player breaks the block at pos: BreakBlockEvent (canceled = nothing happens), then the block's
     * playerWillDestroy, removal, and (unless creative) its drops as item entities after BlockDropsEvent.
     */
    public boolean standinBreakBlock(BlockPos pos, ServerPlayer player) {
        BlockPos at = pos.immutable();
        BlockState state = getBlockState(at);
        if (state.isAir()) return false;
        if (NeoForge.EVENT_BUS.post(new BreakBlockEvent(this, at, state, player)).isCanceled()) return false;
        BlockEntity be = getBlockEntity(at);
        state = state.getBlock().playerWillDestroy(this, at, state, player);
        removeBlock(at, false);
        if (player == null || !player.isCreative()) {
            ItemStack tool = player == null ? ItemStack.EMPTY : player.getMainHandItem();
            dropResources(state, at, be, player, tool);
        }
        return true;
    }

    /** Drops what the block gives as item entities, after BlockDropsEvent (editable list; canceled = none). */
    public void dropResources(BlockState state, BlockPos pos, BlockEntity be, Entity breaker, ItemStack tool) {
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : Block.getDrops(state, this, pos, be, breaker, tool)) {
            drops.add(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        }
        if (NeoForge.EVENT_BUS.post(new BlockDropsEvent(this, pos, state, be, drops, breaker, tool)).isCanceled()) return;
        for (ItemEntity drop : drops) addFreshEntity(drop);
    }

    /**
     * An explosion at (x, y, z): ExplosionEvent.Start (canceled = none), then ExplosionEvent.Detonate with every
     * non-air block and entity within radius; the blocks left in the list are removed (their drops dropped).
     */
    public Explosion standinExplode(Entity source, double x, double y, double z, float radius) {
        Explosion explosion = new Explosion(new Vec3(x, y, z), radius, source);
        if (NeoForge.EVENT_BUS.post(new ExplosionEvent.Start(this, explosion)).isCanceled()) return explosion;
        List<BlockPos> blocksHit = new ArrayList<>();
        double r2 = radius * radius;
        for (BlockPos p : new ArrayList<>(blocks.keySet())) {
            double dx = p.getX() + 0.5 - x, dy = p.getY() + 0.5 - y, dz = p.getZ() + 0.5 - z;
            if (dx * dx + dy * dy + dz * dz <= r2) blocksHit.add(p);
        }
        List<Entity> entitiesHit = getEntities(source, new AABB(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius),
                e -> e.distanceToSqr(x, y, z) <= r2);
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion, blocksHit, entitiesHit));
        for (BlockPos p : blocksHit) {
            BlockState state = getBlockState(p);
            if (state.isAir()) continue;
            BlockEntity be = getBlockEntity(p);
            removeBlock(p, false);
            dropResources(state, p, be, source, ItemStack.EMPTY);
        }
        return explosion;
    }

    @Override public String toString() { return "ServerLevel[" + dimension().identifier() + "]"; }
}
