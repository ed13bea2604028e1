// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import com.mojang.serialization.Codec;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.attachment.AttachmentHolder;

/**
 * A level: blocks and block entities by position (everything not set is air; no world generation), game time,
 * random, and entity look-ups (the entities themselves are kept by ServerLevel; a client level passes its
 * look-ups on by overriding {@link #standinEntities()}).
 */
public abstract class Level extends AttachmentHolder implements LevelAccessor {
    public static final Codec<ResourceKey<Level>> RESOURCE_KEY_CODEC = ResourceKey.codec(Registries.DIMENSION);
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("the_end"));

    private final ResourceKey<Level> dimension;
    private final boolean isClientSide;
    protected final RandomSource random = RandomSource.create();
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected long gameTime;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean isClientSide() { return isClientSide; }
    @Override public RandomSource getRandom() { return random; }
    public long getGameTime() { return gameTime; }
    public MinecraftServer getServer() { return null; }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILT_IN; }
    public int getMinY() { return -64; }
    public int getMaxY() { return 319; }
    public boolean isOutsideBuildHeight(int y) { return y < getMinY() || y > getMaxY(); }

    /** Every position inside the build height counts as loaded (the stand-in keeps all chunks). */
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos.getY()); }

    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(2.0F); }

    // ---- blocks ----

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos);
        return s == null ? Blocks.AIR.defaultBlockState() : s;
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity be = blockEntities.get(pos);
        return be == null || be.isRemoved() ? null : be;
    }

    /**
     * Sets the state at pos. A block entity stays if the block is unchanged, is dropped when the block changes,
     * and is created (EntityBlock.newBlockEntity) when the new block has one. Returns false outside the build height.
     */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos.getY())) return false;
        BlockPos key = pos.immutable();
        BlockState old = getBlockState(key);
        if (state.isAir()) blocks.remove(key); else blocks.put(key, state);
        BlockEntity oldBe = blockEntities.get(key);
        if (oldBe != null && (old.getBlock() != state.getBlock() || !state.hasBlockEntity())) {
            oldBe.setRemoved();
            blockEntities.remove(key);
            oldBe = null;
        }
        if (oldBe != null) {
            oldBe.setBlockState(state);
        } else if (state.getBlock() instanceof EntityBlock eb) {
            BlockEntity be = eb.newBlockEntity(key, state);
            if (be != null) setBlockEntity(be);
        }
        if (old != state) state.onPlace(this, key, old, false);
        return true;
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) { return setBlock(pos, Blocks.AIR.defaultBlockState(), 3); }

    public void setBlockEntity(BlockEntity be) {
        BlockPos key = be.getBlockPos().immutable();
        BlockEntity old = blockEntities.put(key, be);
        if (old != null && old != be) old.setRemoved();
        be.setLevel(this);
        be.clearRemoved();
    }

    /** Block changes reach the client half directly in this one-process host, so nothing is sent. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    /** A block event (e.g. a container lid): the block at pos, if it is still that block, handles it. */
    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        BlockState state = getBlockState(pos);
        if (state.is(block)) state.triggerEvent(this, pos, id, param);
    }

    /** Height of the column: one above the highest non-air block set there, or the bottom of the world. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        int top = getMinY();
        for (BlockPos p : blocks.keySet()) {
            if (p.getX() == x && p.getZ() == z && p.getY() + 1 > top) top = p.getY() + 1;
        }
        return top;
    }

    // ---- sounds (not played by this stand-in) ----

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}

    // ---- entities ----

    /** All entities of this level, players included (ServerLevel keeps them; a client level passes to its server level). */
    protected abstract Iterable<? extends Entity> standinEntities();

    public abstract List<? extends Player> players();

    public Entity getEntity(int id) {
        for (Entity e : standinEntities()) if (e.getId() == id && !e.isRemoved()) return e;
        return null;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : standinEntities()) if (e.getUUID().equals(uuid) && !e.isRemoved()) return e;
        return null;
    }

    public Player getPlayerByUUID(UUID uuid) {
        for (Player p : players()) if (p.getUUID().equals(uuid)) return p;
        return null;
    }

    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : standinEntities()) {
            if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : standinEntities()) {
            if (clazz.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box)) {
                T t = clazz.cast(e);
                if (filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> clazz, AABB box) { return getEntitiesOfClass(clazz, box, e -> true); }

    /** Adds an entity to the level; only the server level keeps entities. */
    public boolean addFreshEntity(Entity entity) { return false; }

    @Override public String toString() { return getClass().getSimpleName() + "[" + dimension.identifier() + "]"; }
}
