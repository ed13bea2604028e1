// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** What a block does; BlockState calls these for its block (the game's overridable block methods). */
public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
    }

    public Properties properties() { return properties; }

    /** Right-click with an empty hand (or after useItemOn asked for it). */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    /** Right-click holding an item. */
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                          InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    /**
     * The game returns the state's outline shape when the block has collision; here it is always a
     * full cube, so slabs and stairs collide as full blocks.
     */
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return hasCollision ? Shapes.block() : Shapes.empty();
    }

    /** A block event (Level.blockEvent) reaching the block; true if it was handled. */
    protected boolean triggerEvent(BlockState state, Level level, BlockPos pos, int id, int param) { return false; }

    /** Called after the state was set at pos (oldState was there before). */
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {}

    /** The block's settings, built by its registration (DeferredRegister sets the id). */
    public static class Properties {
        ResourceKey<Block> id;
        float destroyTime;
        float explosionResistance;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean isAir;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        MapColor mapColor = MapColor.NONE;
        SoundType soundType = SoundType.STONE;

        protected Properties() {}

        public static Properties of() { return new Properties(); }

        public Properties setId(ResourceKey<Block> id) { this.id = id; return this; }
        public ResourceKey<Block> id() { return id; }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties strength(float strength) { return strength(strength, strength); }
        public Properties air() { this.isAir = true; return this; }
        public Properties noOcclusion() { this.canOcclude = false; return this; }
        public Properties noCollision() { this.hasCollision = false; this.canOcclude = false; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) { this.lightEmission = lightEmission; return this; }
        public Properties mapColor(MapColor color) { this.mapColor = color; return this; }
        public Properties sound(SoundType soundType) { this.soundType = soundType; return this; }
    }
}
