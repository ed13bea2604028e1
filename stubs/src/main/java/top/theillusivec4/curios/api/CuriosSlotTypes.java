// Stand-in for Curios (top.theillusivec4.curios), not its code: written from bakeries_sim's calls.
package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiPredicate;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Slot validators by id. A slot type's "validators" (in its slot JSON) name these predicates;
 * an item goes in the slot only if one of them accepts it.
 */
public final class CuriosSlotTypes {
    private static final Map<Identifier, BiPredicate<SlotContext, ItemStack>> PREDICATES = new ConcurrentHashMap<>();

    static {
        PREDICATES.put(Identifier.fromNamespaceAndPath("curios", "all"), (ctx, stack) -> true);
    }

    private CuriosSlotTypes() {
    }

    public static void registerPredicate(Identifier id, BiPredicate<SlotContext, ItemStack> predicate) {
        PREDICATES.put(id, predicate);
    }

    public static Optional<BiPredicate<SlotContext, ItemStack>> getPredicate(Identifier id) {
        return Optional.ofNullable(PREDICATES.get(id));
    }
}
