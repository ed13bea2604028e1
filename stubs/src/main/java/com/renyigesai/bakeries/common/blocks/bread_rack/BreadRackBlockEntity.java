// Stand-in for Bakeries (com.renyigesai.bakeries), not its code: written from bakeries_sim's calls.
package com.renyigesai.bakeries.common.blocks.bread_rack;

import com.renyigesai.bakeries.common.init.BakeriesBlockEntityTypes;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentPatch;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** The breads on a rack (or in a basket): {@link #SLOTS} item slots, read and written as a {@link Container}. */
public class BreadRackBlockEntity extends BlockEntity implements Container {
    public static final int SLOTS = 4;

    private final ItemStack[] items = new ItemStack[SLOTS];

    public BreadRackBlockEntity(BlockPos pos, BlockState state) {
        super(BakeriesBlockEntityTypes.BREAD_RACK.get(), pos, state);
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override
    public int getContainerSize() {
        return SLOTS;
    }

    @Override
    public boolean isEmpty() {
        for (ItemStack stack : items) {
            if (!stack.isEmpty()) return false;
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < SLOTS ? items[slot] : ItemStack.EMPTY;
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        if (slot < 0 || slot >= SLOTS || amount <= 0 || items[slot].isEmpty()) return ItemStack.EMPTY;
        ItemStack taken = items[slot].split(amount);
        if (items[slot].isEmpty()) items[slot] = ItemStack.EMPTY;
        changed();
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        if (slot < 0 || slot >= SLOTS) return ItemStack.EMPTY;
        ItemStack taken = items[slot];
        items[slot] = ItemStack.EMPTY;
        return taken;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= SLOTS) return;
        items[slot] = stack == null ? ItemStack.EMPTY : stack;
        changed();
    }

    @Override
    public boolean stillValid(Player player) {
        return !isRemoved() && player.distanceToSqr(worldPosition.getX() + 0.5, worldPosition.getY() + 0.5,
                worldPosition.getZ() + 0.5) <= 64.0;
    }

    @Override
    public void clearContent() {
        Arrays.fill(items, ItemStack.EMPTY);
        changed();
    }

    /** Puts the stack into the first slot that takes it (same item stacking, else empty); false if none. */
    public boolean insert(ItemStack stack) {
        if (stack.isEmpty()) return false;
        for (int i = 0; i < SLOTS; i++) {
            ItemStack cur = items[i];
            if (!cur.isEmpty() && ItemStack.isSameItemSameComponents(cur, stack)
                    && cur.getCount() + stack.getCount() <= cur.getMaxStackSize()) {
                cur.grow(stack.getCount());
                changed();
                return true;
            }
        }
        for (int i = 0; i < SLOTS; i++) {
            if (items[i].isEmpty()) {
                items[i] = stack.copy();
                changed();
                return true;
            }
        }
        return false;
    }

    /** Takes the whole stack of the last non-empty slot. */
    public ItemStack takeLast() {
        for (int i = SLOTS - 1; i >= 0; i--) {
            if (!items[i].isEmpty()) {
                ItemStack taken = items[i];
                items[i] = ItemStack.EMPTY;
                changed();
                return taken;
            }
        }
        return ItemStack.EMPTY;
    }

    private void changed() {
        setChanged();
        if (level != null && !level.isClientSide()) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ValueOutput.ValueOutputList list = output.childrenList("Items");
        for (int i = 0; i < SLOTS; i++) {
            if (items[i].isEmpty()) continue;
            ValueOutput slot = list.addChild();
            slot.putInt("Slot", i);
            slot.putString("id", BuiltInRegistries.ITEM.getKey(items[i].getItem()).toString());
            slot.putInt("count", items[i].getCount());
            DataComponentPatch patch = items[i].getComponentsPatch();
            if (!patch.isEmpty()) slot.store("components", DataComponentPatch.CODEC, patch);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        Arrays.fill(items, ItemStack.EMPTY);
        for (ValueInput slot : input.childrenListOrEmpty("Items")) {
            int i = slot.getIntOr("Slot", -1);
            Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(slot.getStringOr("id", "minecraft:air")));
            if (i < 0 || i >= SLOTS || item == null) continue;
            ItemStack stack = new ItemStack(item, slot.getIntOr("count", 1));
            slot.read("components", DataComponentPatch.CODEC).ifPresent(stack::applyComponents);
            items[i] = stack;
        }
    }
}
