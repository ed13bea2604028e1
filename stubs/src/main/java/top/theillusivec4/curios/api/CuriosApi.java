// Stand-in for Curios (top.theillusivec4.curios), not its code: written from bakeries_sim's calls.
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.common.CuriosInventory;
import top.theillusivec4.curios.common.CuriosSlots;

/** Entry point of the Curios API: a wearer's curios inventory, an item's curio, slot validity. */
public final class CuriosApi {
    private static final Map<LivingEntity, CuriosInventory> INVENTORIES = new WeakHashMap<>();

    private CuriosApi() {
    }

    /** The wearer's curios inventory; empty when no slot type is assigned to its entity type. */
    public static synchronized Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (entity == null) return Optional.empty();
        CuriosInventory inventory = INVENTORIES.get(entity);
        if (inventory == null) {
            var slots = CuriosSlots.slotsFor(entity);
            if (slots.isEmpty()) return Optional.empty();
            inventory = new CuriosInventory(entity, slots);
            INVENTORIES.put(entity, inventory);
        }
        return Optional.of(inventory);
    }

    /** The item's curio behaviour (from CuriosCapability.ITEM), if it has one. */
    public static Optional<ICurio> getCurio(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return Optional.empty();
        return Optional.ofNullable(CuriosCapability.ITEM.getCapability(stack, null));
    }

    /** Whether the slot's validators accept the stack (no validators named: any stack). */
    public static boolean isStackValid(SlotContext slotContext, ItemStack stack) {
        var type = CuriosSlots.get(slotContext.identifier());
        if (type.isEmpty()) return false;
        if (type.get().validators().isEmpty()) return true;
        for (Identifier id : type.get().validators()) {
            var predicate = CuriosSlotTypes.getPredicate(id);
            if (predicate.isPresent() && predicate.get().test(slotContext, stack)) return true;
        }
        return false;
    }
}
