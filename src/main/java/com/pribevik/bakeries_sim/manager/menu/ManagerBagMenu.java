/*
 * Builds a scrolling chest-style menu over one branch manager's bag: 108 bag slots in 12 rows of
 * 9, followed by the 36 player inventory slots. On the server, forServer copies the manager
 * entry's stored items into a ManagerBagContainer, whose setChanged writes edits back into the
 * player's STORE_MANAGER attachment. writeClientData sends branch id, level, free and purchased
 * counts and name, which the buffer constructor reads in the same order beside an unbacked
 * 108-slot container. Only the first freeSlots + purchasedSlots bag slots accept items, and rows
 * scroll by repositioning slots through SlidingSlot.updateVisible.
 */
package com.pribevik.bakeries_sim.manager.menu;

import com.pribevik.bakeries_sim.compat.BakeriesIds;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.manager.data.ManagerEntry;
import com.pribevik.bakeries_sim.manager.data.StoreManagerData;
import com.pribevik.bakeries_sim.manager.data.StoreManagerFormula;
import com.pribevik.bakeries_sim.registry.ModMenuTypes;

import java.util.Optional;

import net.minecraft.core.NonNullList;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** 经理背包大 GUI - 108 槽 × 12 行滚动容器. */
public final class ManagerBagMenu extends AbstractContainerMenu {
    private final int branchId;
    private final int managerLevel;
    private final int freeSlots;
    private final int purchasedSlots;
    /**
     * Count of unlocked bag slots; for example, 9 free plus 3 purchased unlocks container indices
     * 0 to 11.
     */
    private final int totalSlots;
    private final String branchName;
    private final ManagerBagContainer bag;

    /**
     * Bag container that mirrors one manager entry's inventory; an instance built without an owner
     * and branch id never persists anything.
     */
    public static final class ManagerBagContainer extends SimpleContainer {
        private final ServerPlayer owner;
        private final int branchId;

        public ManagerBagContainer(ServerPlayer owner, int branchId, NonNullList<ItemStack> init) {
            super(108);
            this.owner = owner;
            this.branchId = branchId;
            // Copies at most 108 stacks, leaving any slots past a shorter list empty; the copies
            // keep edits apart from the stored stacks until setChanged writes them back.
            for (int i = 0; i < Math.min(init.size(), 108); i++) {
                setItem(i, init.get(i).copy());
            }
        }

        public ManagerBagContainer(int size) {
            super(size);
            this.owner = null;
            this.branchId = -1;
        }

        @Override
        public void setChanged() {
            super.setChanged();
            // The size-only constructor sets owner to null and branchId to -1, so that container
            // skips persistence here.
            if (owner == null || branchId < 0) return;
            StoreManagerData data = owner.getData(ModDataAttachments.STORE_MANAGER.get());
            Optional<ManagerEntry> opt = data.byBranch(branchId);
            // With no manager entry for the branch, nothing is saved, so items exist only in this
            // container.
            if (opt.isEmpty()) return;
            ManagerEntry e = opt.get();
            var inv = e.inventory();
            // Writes back only as many slots as the stored list holds; with a 27-entry list, slots
            // 27 to 107 are not saved.
            int limit = Math.min(getContainerSize(), inv.size());
            for (int i = 0; i < limit; i++) {
                inv.set(i, getItem(i).copy());
            }
            // Stores the attachment again after its entry's list was changed in place.
            owner.setData(ModDataAttachments.STORE_MANAGER.get(), data);
        }
    }

    /**
     * Client constructor; the reads must follow writeClientData's write order: branch id, level,
     * free, purchased, name.
     */
    public ManagerBagMenu(int containerId, Inventory inv, RegistryFriendlyByteBuf buf) {
        super(ModMenuTypes.MANAGER_BAG.get(), containerId);
        this.branchId = buf.readVarInt();
        this.managerLevel = buf.readVarInt();
        this.freeSlots = buf.readVarInt();
        this.purchasedSlots = buf.readVarInt();
        this.totalSlots = freeSlots + purchasedSlots;
        this.branchName = buf.readUtf();
        // Uses the size-only container, so this bag never writes to any attachment.
        this.bag = new ManagerBagContainer(108);
        addSlots(bag, inv);
    }

    private ManagerBagMenu(int containerId, Inventory inv,
                           ServerPlayer sp, int branchId, int lv,
                           int freeSlots, int paid, String branchName, ManagerBagContainer bag) {
        super(ModMenuTypes.MANAGER_BAG.get(), containerId);
        this.branchId = branchId;
        this.managerLevel = lv;
        this.freeSlots = freeSlots;
        this.purchasedSlots = paid;
        this.totalSlots = freeSlots + paid;
        this.branchName = branchName;
        this.bag = bag;
        addSlots(this.bag, inv);
    }

    public static ManagerBagMenu forServer(int containerId, Inventory inv,
                                            ServerPlayer sp, int branchId, String branchName) {
        StoreManagerData data = sp.getData(ModDataAttachments.STORE_MANAGER.get());
        Optional<ManagerEntry> opt = data.byBranch(branchId);
        if (opt.isEmpty()) {
            // Placeholder bag for a branch with no manager; level 1, 1 free and 0 purchased leave
            // only slot 0 unlocked.
            ManagerBagContainer empty = new ManagerBagContainer(sp, branchId, NonNullList.withSize(1, ItemStack.EMPTY));
            return new ManagerBagMenu(containerId, inv, sp, branchId, 1, 1, 0, branchName, empty);
        }
        ManagerEntry e = opt.get();
        ManagerBagContainer c = new ManagerBagContainer(sp, branchId, e.inventory());
        return new ManagerBagMenu(containerId, inv, sp, branchId, e.managerLevel(),
                StoreManagerFormula.freeSlots(e.managerLevel()), e.purchasedSlots(),
                branchName, c);
    }

    public static void writeClientData(RegistryFriendlyByteBuf buf, ServerPlayer sp, int branchId, String branchName) {
        StoreManagerData data = sp.getData(ModDataAttachments.STORE_MANAGER.get());
        Optional<ManagerEntry> opt = data.byBranch(branchId);
        // Without an entry, level falls back to 1 and purchased slots to 0.
        int lv = opt.map(ManagerEntry::managerLevel).orElse(1);
        int free = StoreManagerFormula.freeSlots(lv);
        int paid = opt.map(ManagerEntry::purchasedSlots).orElse(0);
        buf.writeVarInt(branchId);
        buf.writeVarInt(lv);
        buf.writeVarInt(free);
        buf.writeVarInt(paid);
        buf.writeUtf(branchName);
    }

    /** 滑动槽位 - 基础显示 6 行, 支持通过 updateVisible 滑动查看其他行. */
    public static class SlidingSlot extends Slot {
        public final int localCol;
        public final int localRow;
        public SlidingSlot(Container c, int i, int col, int row) {
            // Starts at the unscrolled position, so rows 6 to 11 sit below the six-row area until
            // updateVisible moves them.
            super(c, i, 8 + col * 18, 18 + row * 18);
            this.localCol = col;
            this.localRow = row;
        }
        /**
         * 根据当前滚动行 (scrollRow) 更新槽位 x/y. scrollRow=0 显示第 0-5 行.
         * 滚动行 6 → 显示第 6-11 行.
         */
        public void updateVisible(int scrollRow) {
            int visRow = localRow - scrollRow;
            // Rows outside the six-row window are parked at -1000; for example, scrollRow 6 and
            // localRow 8 give visRow 2, so y = 18 + 2 * 18 = 54.
            if (visRow < 0 || visRow >= 6) {
                this.x = -1000;
                this.y = -1000;
            } else {
                this.x = 8 + localCol * 18;
                this.y = 18 + visRow * 18;
            }
        }
    }

    private void addSlots(Container c, Inventory playerInv) {
        // 经理背包 = 6 行可见区域 + 滚动. 创建 12 行槽, 只有前 totalSlots 可点.
        final int TOTAL_ROWS = 12;
        // Adds all 108 bag slots in index order, so menu slot index equals container index for 0
        // to 107 and player slots start at 108, which quickMoveStack relies on.
        for (int row = 0; row < TOTAL_ROWS; row++) {
            for (int col = 0; col < 9; col++) {
                int idx = row * 9 + col;
                if (idx < totalSlots) {
                    addSlot(new SlidingSlot(c, idx, col, row) {
                        @Override public boolean mayPlace(ItemStack s) {
                            if (s.isEmpty()) return true;
                            // An empty stack is always allowed; anything else must be rack or
                            // basket bread.
                            return BakeriesIds.isRackBreadItem(s) || BakeriesIds.isBasketBreadItem(s);
                        }
                    });
                } else {
                    // 锁定槽 - 永远不可拿放
                    addSlot(new SlidingSlot(c, idx, col, row) {
                        @Override public boolean mayPlace(ItemStack s) { return false; }
                        @Override public boolean mayPickup(Player p) { return false; }
                    });
                }
            }
        }
        // 玩家背包
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory indices 9 to 35 become menu slots 108 to 134 at y 140 to 176; the
                // hotbar follows as menu slots 135 to 143 at y 198.
                addSlot(new Slot(playerInv, 9 + row * 9 + col, 8 + col * 18, 140 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInv, col, 8 + col * 18, 198));
        }
    }

    public int branchId() { return branchId; }
    public int managerLevel() { return managerLevel; }
    public int freeSlots() { return freeSlots; }
    public int purchasedSlots() { return purchasedSlots; }
    public int totalSlots() { return totalSlots; }
    public String branchName() { return branchName; }
    public long nextSlotPrice() {
        // Returns -1 once the cap is reached; otherwise it prices the next slot number, so
        // totalSlots 12 gives buyPrice(13).
        if (totalSlots >= StoreManagerFormula.MAX_TOTAL_SLOTS) return -1L;
        return StoreManagerFormula.buyPrice(totalSlots + 1);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        // From the bag, items go to player slots 108 to 143, filled starting from the hotbar end;
        // from the player, the target range stops at totalSlots, so locked bag slots are never
        // targets.
        if (slotIndex < 108) {
            if (!moveItemStackTo(stack, 108, 144, true))
                return ItemStack.EMPTY;
        } else {
            if (!moveItemStackTo(stack, 0, totalSlots, false)) return ItemStack.EMPTY;
        }
        // Marking the changed source slot lets a bag slot trigger the container's save to the
        // attachment.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        return copy;
    }

    @Override
    public boolean stillValid(Player player) {
        // The menu stays open whatever the player's position or state.
        return true;
    }
}
