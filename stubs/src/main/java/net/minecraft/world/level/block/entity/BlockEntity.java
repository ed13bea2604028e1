// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.attachment.AttachmentHolder;

/** Data kept at a block position; the level creates it for EntityBlocks and drops it when the block changes. */
public abstract class BlockEntity extends AttachmentHolder {
    private final BlockEntityType<?> type;
    protected Level level;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    protected boolean remove;

    /**
     * The state is not checked against the type here; the game throws IllegalStateException on a
     * mismatch.
     */
    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public BlockPos getBlockPos() { return worldPosition; }
    public BlockState getBlockState() { return blockState; }
    public void setBlockState(BlockState state) { this.blockState = state; }
    public boolean isRemoved() { return remove; }
    public void setRemoved() { this.remove = true; }
    public void clearRemoved() { this.remove = false; }

    /** Marks the data changed; the stand-in keeps everything in memory, so there is nothing to schedule. */
    public void setChanged() {}

    protected void loadAdditional(ValueInput input) {}

    protected void saveAdditional(ValueOutput output) {}

    /** Saves the block entity's data (its saveAdditional, then its serializable data attachments) to output. */
    public final void saveWithoutMetadata(ValueOutput output) {
        saveAdditional(output);
        standinSerializeAttachments(output);
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(registries);
        saveWithoutMetadata(output);
        return output.buildResult();
    }

    /** The data sent with a chunk to the client half. */
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return new CompoundTag(); }

    /** The packet sent on sendBlockUpdated; none by default. */
    public Packet<ClientGamePacketListener> getUpdatePacket() { return null; }
}
