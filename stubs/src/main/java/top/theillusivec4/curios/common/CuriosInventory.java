// Stand-in for Curios (top.theillusivec4.curios), not its code: written from bakeries_sim's calls.
package top.theillusivec4.curios.common;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

/**
 * A wearer's curios inventory: one stacks handler per slot type assigned to its entity type.
 * {@link #tryEquip} is what putting an item into a slot does (validators, then the curio's canEquip, then onEquip).
 */
public final class CuriosInventory implements ICuriosItemHandler {
    private final LivingEntity wearer;
    private final Map<String, ICurioStacksHandler> curios = new LinkedHashMap<>();

    public CuriosInventory(LivingEntity wearer, List<CuriosSlots.SlotType> types) {
        this.wearer = wearer;
        for (CuriosSlots.SlotType type : types) {
            curios.put(type.id(), new StacksHandler(type.id(), type.size()));
        }
    }

    @Override
    public Optional<ICurioStacksHandler> getStacksHandler(String identifier) {
        return Optional.ofNullable(curios.get(identifier));
    }

    /** Puts the stack in the slot if the slot and the item's curio allow it; false (and nothing changes) otherwise. */
    public boolean tryEquip(String identifier, int index, ItemStack stack) {
        ICurioStacksHandler handler = curios.get(identifier);
        if (handler == null || index < 0 || index >= handler.getSlots()) return false;
        SlotContext ctx = new SlotContext(identifier, wearer, index, false, true);
        if (!stack.isEmpty()) {
            if (!CuriosApi.isStackValid(ctx, stack)) return false;
            Optional<ICurio> curio = CuriosApi.getCurio(stack);
            if (curio.isPresent() && !curio.get().canEquip(ctx)) return false;
        }
        ItemStack current = handler.getStacks().getStackInSlot(index);
        if (!current.isEmpty()) {
            Optional<ICurio> old = CuriosApi.getCurio(current);
            if (old.isPresent() && !old.get().canUnequip(ctx)) return false;
        }
        setEquippedCurio(identifier, index, stack);
        return true;
    }

    /** Sets the slot's stack as is, calling onUnequip of the old curio and onEquip of the new one. */
    public void setEquippedCurio(String identifier, int index, ItemStack stack) {
        // Fires onUnequip and onEquip right away, while the stack is set. In Curios itself these
        // hooks run later, from the wearer's tick, once it notices the slot's stack has changed.
        // So code that sets a slot here sees the hooks sooner than it would in the game.
        ICurioStacksHandler handler = curios.get(identifier);
        if (handler == null) throw new IllegalArgumentException("No curio slot type '" + identifier + "' on " + wearer);
        SlotContext ctx = new SlotContext(identifier, wearer, index, false, true);
        ItemStack prev = handler.getStacks().getStackInSlot(index);
        handler.getStacks().setStackInSlot(index, stack);
        if (!prev.isEmpty()) CuriosApi.getCurio(prev).ifPresent(c -> c.onUnequip(ctx, stack));
        if (!stack.isEmpty()) CuriosApi.getCurio(stack).ifPresent(c -> c.onEquip(ctx, prev));
    }

    /** One wearer tick: each worn curio's curioTick. */
    public void tick() {
        // Only calls curioTick. Unlike Curios, this tick does not compare slots with the previous
        // tick's stacks or fire the equip and unequip hooks, because setEquippedCurio has already
        // fired them.
        for (ICurioStacksHandler handler : curios.values()) {
            IDynamicStackHandler stacks = handler.getStacks();
            for (int i = 0; i < stacks.getSlots(); i++) {
                ItemStack stack = stacks.getStackInSlot(i);
                if (stack.isEmpty()) continue;
                SlotContext ctx = new SlotContext(handler.getIdentifier(), wearer, i, false, true);
                CuriosApi.getCurio(stack).ifPresent(c -> c.curioTick(ctx));
            }
        }
    }

    private static final class StacksHandler implements ICurioStacksHandler {
        private final String identifier;
        private final Stacks stacks;

        StacksHandler(String identifier, int size) {
            this.identifier = identifier;
            this.stacks = new Stacks(size);
        }

        @Override
        public String getIdentifier() {
            return identifier;
        }

        @Override
        public int getSlots() {
            return stacks.getSlots();
        }

        @Override
        public IDynamicStackHandler getStacks() {
            return stacks;
        }
    }

    private static final class Stacks implements IDynamicStackHandler {
        private final ItemStack[] items;

        Stacks(int size) {
            items = new ItemStack[size];
            java.util.Arrays.fill(items, ItemStack.EMPTY);
        }

        @Override
        public int getSlots() {
            return items.length;
        }

        @Override
        public ItemStack getStackInSlot(int slot) {
            return items[slot];
        }

        @Override
        public void setStackInSlot(int slot, ItemStack stack) {
            items[slot] = stack == null ? ItemStack.EMPTY : stack;
        }
    }
}
