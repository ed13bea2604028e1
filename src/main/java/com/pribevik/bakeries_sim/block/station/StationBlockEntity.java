/*
 * Keeps a station's open or closed shop flag, saves it and sends it to clients, and plays GeckoLib
 * animations only while the shop is open. toggleShopOpen flips the flag, marks the block entity
 * changed and, on the server, requests a block update. The update tag and packet then carry the
 * flag to the client, where both animation controllers read it to choose between playing and
 * stopping. The flag is saved and loaded under the key "shopOpen" and defaults to closed when the
 * key is missing.
 */
package com.pribevik.bakeries_sim.block.station;

import com.geckolib.animatable.GeoBlockEntity;
import com.geckolib.animatable.instance.AnimatableInstanceCache;
import com.geckolib.animatable.manager.AnimatableManager;
import com.geckolib.animation.AnimationController;
import com.geckolib.animation.RawAnimation;
import com.geckolib.animation.object.PlayState;
import com.geckolib.util.GeckoLibUtil;
import com.pribevik.bakeries_sim.registry.ModBlockEntityTypes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class StationBlockEntity extends BlockEntity implements GeoBlockEntity {

    /**
     * One GeckoLib cache per block entity, returned by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Both animations loop without end, and their names refer to animations in the block's
     * GeckoLib animation resource.
     */
    private static final RawAnimation IDLE  = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation BLINK = RawAnimation.begin().thenLoop("blink");

    /** 默认不营业，手动开/关才改变状态 */
    private boolean shopOpen = false;

    public StationBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntityTypes.CUSTOMER_STATION.get(), pos, state);
    }

    public boolean isShopOpen() {
        return shopOpen;
    }

    public void toggleShopOpen() {
        shopOpen = !shopOpen;
        setChanged();
        // 通知客户端更新
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    // ==================== GeckoLib ====================

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Two separate controllers let idle and blink loop side by side with a zero-tick
        // transition. Each returns STOP while the shop is closed, so a closed station shows no
        // animation.
        controllers.add(new AnimationController<>("idle_ctrl", 0, s -> {
            if (!shopOpen) return PlayState.STOP;
            return s.setAndContinue(IDLE);
        }));
        controllers.add(new AnimationController<>("blink_ctrl", 0, s -> {
            if (!shopOpen) return PlayState.STOP;
            return s.setAndContinue(BLINK);
        }));
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    // ==================== NBT 持久化 ====================

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // This key must match the one read in loadAdditional and written in getUpdateTag.
        output.putBoolean("shopOpen", shopOpen);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key loads as closed, which matches the field's default.
        shopOpen = input.getBooleanOr("shopOpen", false);
    }

    // ==================== 客户端同步 ====================

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Putting the flag in the update tag is what lets client-side controllers see the current
        // state after a chunk load or block update.
        CompoundTag tag = super.getUpdateTag(registries);
        tag.putBoolean("shopOpen", shopOpen);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // create(this) builds the packet from getUpdateTag, which is how the sendBlockUpdated call
        // in toggleShopOpen delivers the new flag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
