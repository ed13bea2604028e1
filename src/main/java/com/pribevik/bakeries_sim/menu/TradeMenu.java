/*
 * Provides the trade screen's menu, which holds only the player's inventory and hotbar slots and
 * no container of its own. The network buffer is ignored, shift-click moves nothing and the menu
 * never closes itself for distance or other reasons.
 */
package com.pribevik.bakeries_sim.menu;

import com.pribevik.bakeries_sim.registry.ModMenuTypes;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class TradeMenu extends AbstractContainerMenu {
    public TradeMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf data) {
        this(containerId, inventory);
    }

    public TradeMenu(int containerId, Inventory inventory) {
        super(ModMenuTypes.TRADE.get(), containerId);
        // Inventory grid starts at (8, 84), the same layout used by the other menus.
        addStandardInventorySlots(inventory, 8, 84);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
