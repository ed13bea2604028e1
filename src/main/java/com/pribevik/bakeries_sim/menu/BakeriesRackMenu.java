/*
 * Builds the container menu for a shop rack. It shows up to four sale slots above the player
 * inventory, and only the rack's owner can place, take or reprice goods. On the server the menu
 * wraps the rack block entity's own Container and reads prices from its shop binding attachment.
 * On the client it wraps a four-slot placeholder and takes the position, owner flag and four
 * prices from the buffer that writeClientData fills. Button ids sent to clickMenuButton drive
 * tagging and price changes, which update both the attachment and this menu's price array.
 */
package com.pribevik.bakeries_sim.menu;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.registry.ModMenuTypes;
import com.pribevik.bakeries_sim.shop.ShopBindingData;
import com.pribevik.bakeries_sim.shop.ShopBindingService;
import com.pribevik.bakeries_sim.shop.ShopContainerProfiles;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class BakeriesRackMenu extends AbstractContainerMenu {
    /**
     * Caps the visible slots at four; the same value sizes every price array and the width of each
     * block of price button ids.
     */
    private static final int MAX_VISIBLE_RACK_SLOTS = 4;
    private static final int FALLBACK_CLIENT_RACK_SLOTS = 4;
    /**
     * A price button id is a base plus a slot index, so 102 adds one to the third slot and 401
     * subtracts ten from the second.
     */
    private static final int PRICE_BUTTON_PLUS_ONE = 100;
    private static final int PRICE_BUTTON_MINUS_ONE = 200;
    private static final int PRICE_BUTTON_PLUS_TEN = 300;
    private static final int PRICE_BUTTON_MINUS_TEN = 400;

    private final BlockPos pos;
    private final Container rack;
    private final int rackSlots;
    private final int playerInvStart;
    private final int playerInvEnd;
    private final boolean ownerMode;
    private final boolean clientSide;
    private final long[] slotPrices;

    /**
     * Client constructor; the reads must follow writeClientData's order exactly: position, owner
     * flag, then four longs.
     */
    public BakeriesRackMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf data) {
        this(containerId, inventory, data.readBlockPos(), data.readBoolean(), readPrices(data));
    }

    /**
     * Server constructor; the owner flag and prices come from live world state, and serverPrices
     * also clears stale stored prices.
     */
    public BakeriesRackMenu(int containerId, Inventory inventory, BlockPos pos) {
        this(containerId, inventory, pos, serverOwnerMode(inventory.player, pos), serverPrices(inventory.player, pos));
    }

    private BakeriesRackMenu(int containerId, Inventory inventory, BlockPos pos, boolean ownerMode, long[] prices) {
        super(ModMenuTypes.BAKERIES_RACK.get(), containerId);
        BakeriesSimulation.LOGGER.info("[BakeriesSim] Construct BakeriesRackMenu side={} containerId={} pos={} player={}",
                inventory.player.level().isClientSide() ? "CLIENT" : "SERVER", containerId, pos.toShortString(),
                inventory.player.getName().getString());
        this.pos = pos;
        this.ownerMode = ownerMode;
        this.clientSide = inventory.player.level().isClientSide();
        this.slotPrices = prices;
        this.rack = getRackForMenu(inventory.player, pos);
        int saleSlots = ShopContainerProfiles.saleSlotCount(inventory.player.level().getBlockState(pos).getBlock());
        // On the client the size comes from the local block entity when it is a Container, even
        // though the slots bind to the placeholder.
        int containerSize = clientSide && inventory.player.level().getBlockEntity(pos) instanceof Container clientRack
                ? clientRack.getContainerSize() : rack.getContainerSize();
        // Clamps to four, to the container size (never below zero) and to the profile's sale
        // count. For example, a container of 9 with 3 sale slots gives 3, so the player inventory
        // covers indices 3 to 38 and playerInvEnd is 39, exclusive.
        this.rackSlots = Math.min(MAX_VISIBLE_RACK_SLOTS, Math.min(Math.max(0, containerSize), saleSlots));
        this.playerInvStart = rackSlots;
        this.playerInvEnd = playerInvStart + 36;

        // Checked before any slot is added; the exception aborts opening. On the client canAccess
        // always passes.
        if (!canAccess(inventory.player, pos)) {
            throw new IllegalStateException("Player is not allowed to open Bakeries rack inventory: " + pos);
        }

        // X positions for at most four slots; rackSlots never exceeds four, so the index stays in
        // range.
        int[] rackSlotXs = new int[] { 16, 59, 102, 145 };
        for (int i = 0; i < rackSlots; i++) {
            addSlot(new Slot(rack, i, rackSlotXs[i], 21) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return ownerMode && ShopContainerProfiles.allowsItem(inventory.player.level().getBlockState(pos).getBlock(), stack);
                }

                @Override
                public boolean mayPickup(Player player) {
                    return ownerMode;
                }
            });
        }

        // Adds the 36 standard player slots right after the rack slots, which matches
        // playerInvStart and playerInvEnd.
        addStandardInventorySlots(inventory, 8, 84);
        BakeriesSimulation.LOGGER.info("[BakeriesSim] BakeriesRackMenu ready side={} containerId={} pos={} rackSlots={} ownerMode={} totalSlots={}",
                inventory.player.level().isClientSide() ? "CLIENT" : "SERVER", containerId, pos.toShortString(),
                rackSlots, ownerMode, slots.size());
    }

    public BlockPos pos() {
        return pos;
    }

    public int rackSlots() {
        return rackSlots;
    }

    public boolean ownerMode() {
        return ownerMode;
    }

    /**
     * Out-of-range slots read 0. The client trusts the synced prices. The server reports a price
     * only for an occupied visible slot, so an emptied slot reads 0 even if the array still holds
     * a value.
     */
    public long slotPrice(int slot) {
        if (slot < 0 || slot >= slotPrices.length) {
            return 0L;
        }
        if (clientSide) {
            return slotPrices[slot];
        }
        return rackSlotHasItem(slot) ? slotPrices[slot] : 0L;
    }

    public boolean rackSlotHasItem(int slot) {
        // Menu slot index equals rack index because the rack slots were added first.
        return slot >= 0 && slot < rackSlots && !getSlot(slot).getItem().isEmpty();
    }

    /**
     * Writes the payload that the buffer constructor reads; serverPrices always returns four
     * entries, which matches readPrices.
     */
    public static void writeClientData(RegistryFriendlyByteBuf buffer, ServerPlayer player, BlockPos pos) {
        buffer.writeBlockPos(pos);
        buffer.writeBoolean(ShopBindingService.isRackShopOwner(player, pos));
        long[] prices = serverPrices(player, pos);
        for (long price : prices) {
            buffer.writeLong(price);
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        if (!canAccess(player, pos)) {
            return ItemStack.EMPTY;
        }
        if (slotIndex < 0 || slotIndex >= this.slots.size()) {
            return ItemStack.EMPTY;
        }
        Slot slot = this.slots.get(slotIndex);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack source = slot.getItem();
        ItemStack copy = source.copy();
        // Shift-clicking does nothing for non-owners.
        if (!ownerMode) {
            return ItemStack.EMPTY;
        }

        if (slotIndex < rackSlots) {
            // Moves a copy, then takes the moved count out of the rack through removeItem. For
            // example, with 16 in the slot and room for 10, moving ends at 6, moved is 10 and the
            // rack keeps 6.
            ItemStack moving = source.copy();
            // Reverse order fills the player inventory from its last slot.
            if (!this.moveItemStackTo(moving, playerInvStart, playerInvEnd, true)) {
                return ItemStack.EMPTY;
            }
            int moved = copy.getCount() - moving.getCount();
            if (moved <= 0) {
                return ItemStack.EMPTY;
            }
            rack.removeItem(slotIndex, moved);
            rack.setChanged();
            slot.setChanged();
        } else {
            // Player-to-rack: the profile is checked first. moveItemStackTo shrinks source in
            // place, and an emptied stack is cleared through setByPlayer.
            if (!ShopContainerProfiles.allowsItem(player.level().getBlockState(pos).getBlock(), source)
                    || !this.moveItemStackTo(source, 0, rackSlots, false)) {
                return ItemStack.EMPTY;
            }
            if (source.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
            if (player instanceof ServerPlayer movingPlayer) {
                ShopBindingService.message(movingPlayer, "[提示] 商品已放入货架，下一步右键货架设置售价。");
            }
        }
        // A non-empty return signals that something moved.
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // The client always counts as valid; the server re-runs the access rule each check.
        return player.level().isClientSide() || canAccess(player, pos);
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Buttons work only on the server and only for the rack's shop owner.
        if (!(player instanceof ServerPlayer serverPlayer) || !(serverPlayer.level() instanceof ServerLevel level)) return false;
        if (!ShopBindingService.isRackShopOwner(serverPlayer, pos)) return false;
        // Id 0 runs the tag interaction as a main-hand use, then closes the menu.
        if (id == 0) {
            ShopBindingService.handleTagInteraction(level, serverPlayer, pos, InteractionHand.MAIN_HAND, true);
            serverPlayer.closeContainer();
            return true;
        }
        if (adjustPrice(level, serverPlayer, id)) {
            return true;
        }
        return super.clickMenuButton(player, id);
    }

    /**
     * On the server, access is granted when canUseShopEntry allows it. Otherwise the block must be
     * sellable, its shop active and the player within 8 blocks of its centre (64 squared).
     */
    private static boolean canAccess(Player player, BlockPos pos) {
        if (player.level().isClientSide()) {
            return true;
        }
        if (!(player instanceof ServerPlayer serverPlayer) || !(serverPlayer.level() instanceof ServerLevel level)) {
            return false;
        }
        if (ShopBindingService.canUseShopEntry(serverPlayer, pos)) {
            return true;
        }
        return ShopContainerProfiles.isSellableContainer(level.getBlockState(pos).getBlock())
                && ShopBindingService.isShopActive(level, pos)
                && serverPlayer.distanceToSqr(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D) <= 64.0D;
    }

    /**
     * The client gets a four-slot placeholder. The server requires a Container block entity on a
     * sellable block and throws otherwise.
     */
    private static Container getRackForMenu(Player player, BlockPos pos) {
        if (player.level().isClientSide()) {
            return new SimpleContainer(FALLBACK_CLIENT_RACK_SLOTS);
        }
        BlockEntity be = player.level().getBlockEntity(pos);
        if (!(be instanceof Container container) || !ShopContainerProfiles.isSellableContainer(be.getBlockState().getBlock())) {
            throw new IllegalStateException("Invalid Bakeries rack menu position: " + pos);
        }
        return container;
    }

    /**
     * Decodes the id into slot and delta, so 203 becomes slot 3 with delta -1. Unmatched ids
     * return false so the caller falls back to super.
     */
    private boolean adjustPrice(ServerLevel level, ServerPlayer player, int id) {
        int slot = -1;
        long delta = 0L;
        if (id >= PRICE_BUTTON_PLUS_ONE && id < PRICE_BUTTON_PLUS_ONE + MAX_VISIBLE_RACK_SLOTS) {
            slot = id - PRICE_BUTTON_PLUS_ONE;
            delta = 1L;
        } else if (id >= PRICE_BUTTON_MINUS_ONE && id < PRICE_BUTTON_MINUS_ONE + MAX_VISIBLE_RACK_SLOTS) {
            slot = id - PRICE_BUTTON_MINUS_ONE;
            delta = -1L;
        } else if (id >= PRICE_BUTTON_PLUS_TEN && id < PRICE_BUTTON_PLUS_TEN + MAX_VISIBLE_RACK_SLOTS) {
            slot = id - PRICE_BUTTON_PLUS_TEN;
            delta = 10L;
        } else if (id >= PRICE_BUTTON_MINUS_TEN && id < PRICE_BUTTON_MINUS_TEN + MAX_VISIBLE_RACK_SLOTS) {
            slot = id - PRICE_BUTTON_MINUS_TEN;
            delta = -10L;
        }
        if (slot < 0) {
            return false;
        }
        BlockEntity be = level.getBlockEntity(pos);
        if (be == null) {
            return false;
        }
        // An empty or missing slot counts as handled: the player gets a message and the price is
        // unchanged.
        if (!(be instanceof Container container) || slot >= container.getContainerSize() || container.getItem(slot).isEmpty()) {
            ShopBindingService.message(player, "第 " + (slot + 1) + " 格还没有商品，不能设置售价。");
            return true;
        }
        ShopBindingData data = be.getData(ModDataAttachments.SHOP_BINDING);
        // Clamps at zero, so a price of 5 with -10 becomes 0.
        long next = Math.max(0L, data.slotPrice(slot) + delta);
        data.setSlotPrice(slot, next);
        be.setData(ModDataAttachments.SHOP_BINDING, data);
        be.setChanged();
        // Flag 3 notifies neighbours and sends the change to clients.
        level.sendBlockUpdated(pos, be.getBlockState(), be.getBlockState(), 3);
        // Updates only this server-side menu's array; the client copy stays stale, which is why
        // the message asks the player to reopen.
        if (slot < slotPrices.length) {
            slotPrices[slot] = next;
        }
        ShopBindingService.message(player, "第 " + (slot + 1) + " 格价格已设为 ¥" + next + "。重新打开货架可刷新显示。");
        return true;
    }

    private static boolean serverOwnerMode(Player player, BlockPos pos) {
        // Always false on the client.
        return player instanceof ServerPlayer serverPlayer && ShopBindingService.isRackShopOwner(serverPlayer, pos);
    }

    private static long[] readPrices(RegistryFriendlyByteBuf data) {
        // Reads exactly four longs, matching writeClientData.
        long[] prices = new long[MAX_VISIBLE_RACK_SLOTS];
        for (int i = 0; i < prices.length; i++) {
            prices[i] = data.readLong();
        }
        return prices;
    }

    private static long[] serverPrices(Player player, BlockPos pos) {
        long[] prices = new long[MAX_VISIBLE_RACK_SLOTS];
        // Returns four zeros on the client or when there is no block entity.
        if (player.level().isClientSide()) {
            return prices;
        }
        BlockEntity be = player.level().getBlockEntity(pos);
        if (be == null) {
            return prices;
        }
        ShopBindingData data = be.getData(ModDataAttachments.SHOP_BINDING);
        boolean changed = false;
        Container container = be instanceof Container rackContainer ? rackContainer : null;
        int saleSlots = ShopContainerProfiles.saleSlotCount(be.getBlockState().getBlock());
        for (int i = 0; i < prices.length; i++) {
            // A slot counts only if it exists, lies within the sale count, holds an item and that
            // item is allowed by the profile.
            boolean hasItem = container != null && i < container.getContainerSize()
                    && i < saleSlots
                    && !container.getItem(i).isEmpty()
                    && ShopContainerProfiles.allowsItem(be.getBlockState().getBlock(), container.getItem(i));
            prices[i] = hasItem ? data.slotPrice(i) : 0L;
            // Clears the stored price of any slot that no longer qualifies, so a new item never
            // inherits an old price; the data is written back only when something changed.
            if (!hasItem && data.slotPrice(i) != 0L) {
                data.setSlotPrice(i, 0L);
                changed = true;
            }
        }
        if (changed) {
            be.setData(ModDataAttachments.SHOP_BINDING, data);
            be.setChanged();
        }
        return prices;
    }
}
