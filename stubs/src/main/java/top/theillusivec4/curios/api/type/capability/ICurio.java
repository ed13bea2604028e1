// Stand-in for Curios (top.theillusivec4.curios), not its code: written from bakeries_sim's calls.
package top.theillusivec4.curios.api.type.capability;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotContext;

/** An item's curio behaviour, found through {@code CuriosCapability.ITEM}. */
public interface ICurio {
    ItemStack getStack();

    /**
     * Gives null here; Curios gives the generic armour-equip sound.
     */
    default void curioTick(SlotContext slotContext) {
    }

    default boolean canEquip(SlotContext slotContext) {
        return true;
    }

    default boolean canUnequip(SlotContext slotContext) {
        return true;
    }

    default void onEquip(SlotContext slotContext, ItemStack prevStack) {
    }

    default void onUnequip(SlotContext slotContext, ItemStack newStack) {
    }

    default SoundInfo getEquipSound(SlotContext slotContext) {
        return null;
    }

    record SoundInfo(SoundEvent soundEvent, float volume, float pitch) {
    }
}
