// Stand-in for Curios (top.theillusivec4.curios), not its code: written from bakeries_sim's calls.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

/** Which curio slot (type id and index) of which wearer an item is in or is being put in. */
public record SlotContext(String identifier, LivingEntity entity, int index, boolean cosmetic, boolean visible) {
}
