// Stand-in for Curios (top.theillusivec4.curios), not its code: written from bakeries_sim's calls.
package top.theillusivec4.curios.api;

import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.capabilities.ItemCapability;

import top.theillusivec4.curios.api.type.capability.ICurio;

/** The capability an item answers with its {@link ICurio}. */
public final class CuriosCapability {
    public static final ItemCapability<ICurio, Void> ITEM =
            ItemCapability.createVoid(Identifier.fromNamespaceAndPath("curios", "item"), ICurio.class);

    private CuriosCapability() {
    }
}
