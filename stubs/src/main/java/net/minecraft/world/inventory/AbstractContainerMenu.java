// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * A menu: slots over containers, int data slots, the stack carried by the cursor, clicks and quick moves.
 * A server menu opened by ServerPlayer.openMenu may have a client copy; broadcastChanges copies the slot
 * contents and data slot values to it (what the game's container packets do).
 */
public abstract class AbstractContainerMenu {
    public static final int SLOT_CLICKED_OUTSIDE = -999;

    public final NonNullList<Slot> slots = NonNullList.create();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;
    private AbstractContainerMenu standinRemote;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    public boolean standinHasType() { return menuType != null; }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        return dataSlot;
    }

    /** The player's 27 inventory slots at (x, y) and the 9 hotbar slots 58 pixels below. */
    protected void addStandardInventorySlots(Container inventory, int x, int y) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(inventory, col + row * 9 + 9, x + col * 18, y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(inventory, col, x + col * 18, y + 58));
        }
    }

    public Slot getSlot(int index) { return slots.get(index); }

    public boolean isValidSlotIndex(int index) { return index == -1 || index == SLOT_CLICKED_OUTSIDE || index < slots.size(); }

    public ItemStack getCarried() { return carried; }


    public boolean clickMenuButton(Player player, int id) { return false; }

    /** Links this server menu to its client copy (set by ServerPlayer.openMenu). */
    public void standinSetRemote(AbstractContainerMenu remote) { this.standinRemote = remote; }

    public AbstractContainerMenu standinRemote() { return standinRemote; }

    /** Sends changed slots and data values to the client copy. */
    public void broadcastChanges() {
        if (standinRemote == null) return;
        for (int i = 0; i < slots.size() && i < standinRemote.slots.size(); i++) {
            ItemStack here = slots.get(i).getItem();
            Slot there = standinRemote.slots.get(i);
            if (!ItemStack.matches(here, there.getItem())) there.set(here.copy());
        }
        for (int i = 0; i < dataSlots.size() && i < standinRemote.dataSlots.size(); i++) {
            if (dataSlots.get(i).checkAndClearUpdateFlag() || standinRemote.dataSlots.get(i).get() != dataSlots.get(i).get()) {
                standinRemote.dataSlots.get(i).set(dataSlots.get(i).get());
            }
        }
        standinRemote.carried = carried.copy();
    }

    /** The menu is closed: the carried stack goes back to the player. */
    public void removed(Player player) {
        // Unlike the game, which does this only for a ServerPlayer and drops the stack only for a
        // removed or disconnected player, this stub acts for any player and drops the stack for
        // any player that is not alive.
        if (!carried.isEmpty()) {
            if (player.isAlive()) player.getInventory().placeItemBackInInventory(carried);
            else player.drop(carried, false);
            carried = ItemStack.EMPTY;
        }
    }

    /** A click on a slot (or outside, -999) with a button and click type, as the game handles it. */
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // QUICK_CRAFT and PICKUP_ALL do nothing here, while the game spreads a dragged stack over
        // slots and gathers matching stacks onto the cursor. The game also takes PICKUP and
        // QUICK_MOVE only with button 0 or 1, where this stub treats any nonzero button as button
        // 1.
        if (clickType == ClickType.QUICK_MOVE) {
            if (slotId < 0) return;
            Slot slot = slots.get(slotId);
            if (!slot.mayPickup(player)) return;
            ItemStack moved = quickMoveStack(player, slotId);
            while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
                moved = quickMoveStack(player, slotId);
            }
        } else if (clickType == ClickType.PICKUP) {
            if (slotId == SLOT_CLICKED_OUTSIDE) {
                if (!carried.isEmpty()) {
                    if (button == 0) {
                        player.drop(carried, true);
                        carried = ItemStack.EMPTY;
                    } else {
                        player.drop(carried.split(1), true);
                    }
                }
                return;
            }
            if (slotId < 0) return;
            Slot slot = slots.get(slotId);
            ItemStack inSlot = slot.getItem();
            if (inSlot.isEmpty()) {
                if (!carried.isEmpty()) {
                    int n = button == 0 ? carried.getCount() : 1;
                    carried = slot.safeInsert(carried, n);
                }
            } else if (slot.mayPickup(player)) {
                if (carried.isEmpty()) {
                    int n = button == 0 ? inSlot.getCount() : (inSlot.getCount() + 1) / 2;
                    slot.tryRemove(n, Integer.MAX_VALUE, player).ifPresent(taken -> {
                        carried = taken;
                        slot.onTake(player, taken);
                    });
                } else if (slot.mayPlace(carried)) {
                    if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                        int n = button == 0 ? carried.getCount() : 1;
                        carried = slot.safeInsert(carried, n);
                    } else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
                        ItemStack old = inSlot;
                        slot.setByPlayer(carried);
                        carried = old;
                    }
                } else if (ItemStack.isSameItemSameComponents(inSlot, carried)) {
                    slot.tryRemove(inSlot.getCount(), carried.getMaxStackSize() - carried.getCount(), player)
                            .ifPresent(taken -> {
                                carried.grow(taken.getCount());
                                slot.onTake(player, taken);
                            });
                }
            }
            slot.setChanged();
        } else if (clickType == ClickType.SWAP) {
            if (slotId < 0) return;
            Slot slot = slots.get(slotId);
            Inventory inv = player.getInventory();
            // Any button other than 40 is used as the inventory slot here. The game swaps only for
            // buttons 0-8 and 40.
            int invSlot = button == 40 ? Inventory.SLOT_OFFHAND : button;
            ItemStack fromInv = inv.getItem(invSlot);
            ItemStack inSlot = slot.getItem();
            if (!slot.mayPickup(player) && !inSlot.isEmpty()) return;
            if (!fromInv.isEmpty() && !slot.mayPlace(fromInv)) return;
            // The whole inventory stack goes into the slot here. When it exceeds the slot's max
            // stack size, the game moves only that many and keeps the rest in the inventory.
            inv.setItem(invSlot, inSlot);
            slot.setByPlayer(fromInv);
            if (!inSlot.isEmpty()) slot.onTake(player, inSlot);
        } else if (clickType == ClickType.THROW) {
            if (slotId < 0 || !carried.isEmpty()) return;
            Slot slot = slots.get(slotId);
            int n = button == 0 ? 1 : slot.getItem().getCount();
            ItemStack taken = slot.safeTake(n, Integer.MAX_VALUE, player);
            if (!taken.isEmpty()) player.drop(taken, true);
        } else if (clickType == ClickType.CLONE) {
            if (slotId < 0 || !player.getAbilities().instabuild || !carried.isEmpty()) return;
            Slot slot = slots.get(slotId);
            if (slot.hasItem()) carried = slot.getItem().copyWithCount(slot.getItem().getMaxStackSize());
        }
    }

    /** Moves the stack into slots [start, end) (from the end when reverse), merging first; true if any moved. */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                int i = reverse ? end - 1 - k : start + k;
                Slot slot = slots.get(i);
                ItemStack here = slot.getItem();
                if (!here.isEmpty() && ItemStack.isSameItemSameComponents(stack, here)) {
                    int max = slot.getMaxStackSize(here);
                    int total = here.getCount() + stack.getCount();
                    if (total <= max) {
                        stack.setCount(0);
                        here.setCount(total);
                        slot.setChanged();
                        moved = true;
                    } else if (here.getCount() < max) {
                        stack.shrink(max - here.getCount());
                        here.setCount(max);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        if (!stack.isEmpty()) {
            for (int k = 0; k < end - start; k++) {
                int i = reverse ? end - 1 - k : start + k;
                Slot slot = slots.get(i);
                if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
                    int max = slot.getMaxStackSize(stack);
                    slot.setByPlayer(stack.split(Math.min(stack.getCount(), max)));
                    slot.setChanged();
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }
}
