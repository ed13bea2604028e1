// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's 36 main slots (0-8 hotbar), 4 armor slots (36-39) and the offhand (40). */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 40;
    private static final int SELECTION_SIZE = 9;

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
    private final NonNullList<ItemStack> equipment = NonNullList.withSize(5, ItemStack.EMPTY);
    private int selected;

    public Inventory(Player player) {
        this.player = player;
    }

    public NonNullList<ItemStack> getNonEquipmentItems() { return items; }

    public int getSelectedSlot() { return selected; }

    public void setSelectedSlot(int slot) {
        if (slot >= 0 && slot < SELECTION_SIZE) selected = slot;
    }

    public ItemStack getSelectedItem() { return items.get(selected); }

    public void setSelectedItem(ItemStack stack) { items.set(selected, stack); }

    @Override
    public int getContainerSize() { return INVENTORY_SIZE + equipment.size(); }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < 0 || slot >= getContainerSize()) return ItemStack.EMPTY;
        return slot < INVENTORY_SIZE ? items.get(slot) : equipment.get(slot - INVENTORY_SIZE);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= getContainerSize()) return;
        if (slot < INVENTORY_SIZE) items.set(slot, stack);
        else equipment.set(slot - INVENTORY_SIZE, stack);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        if (stack.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack part = stack.split(amount);
        if (stack.isEmpty()) setItem(slot, ItemStack.EMPTY);
        return part;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    /**
     * This is empty here. The game's Inventory counts each call in a change counter.
     */
    @Override
    public void setChanged() { }

    @Override
    public boolean stillValid(Player p) { return !player.isRemoved(); }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    public int getFreeSlot() {
        for (int i = 0; i < INVENTORY_SIZE; i++) if (items.get(i).isEmpty()) return i;
        return -1;
    }

    /** Merges the stack into the main slots (selected and offhand first when they match); true if all went in. */
    public boolean add(ItemStack stack) { return add(-1, stack); }

    public boolean add(int slot, ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (slot >= 0) {
            if (!getItem(slot).isEmpty()) return false;
            setItem(slot, stack.copyAndClear());
            return true;
        }
        int[] order = new int[INVENTORY_SIZE + 1];
        order[0] = selected;
        order[1] = SLOT_OFFHAND;
        int k = 2;
        for (int i = 0; i < INVENTORY_SIZE; i++) if (i != selected) order[k++] = i;
        for (int i : order) {
            ItemStack here = getItem(i);
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                int move = Math.min(stack.getCount(), getMaxStackSize(here) - here.getCount());
                if (move > 0) {
                    here.grow(move);
                    stack.shrink(move);
                }
                if (stack.isEmpty()) return true;
            }
        }
        while (!stack.isEmpty()) {
            int free = getFreeSlot();
            if (free < 0) break;
            int move = Math.min(stack.getCount(), getMaxStackSize(stack));
            items.set(free, stack.split(move));
        }
        return stack.isEmpty();
    }

    /** Adds what fits; the rest is dropped at the player's feet. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) player.drop(stack, false);
    }

}
