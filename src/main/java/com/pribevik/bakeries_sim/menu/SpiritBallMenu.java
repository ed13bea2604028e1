/*
 * Opens a read-only panel of a player's spirit data: status text, power text, current skin id,
 * spirit type, level and available skins. On the server these are read once from SpiritService and
 * SpiritSkinLibrary when the menu is built. Anywhere else, fixed placeholder values are used,
 * because the network buffer is ignored. Only the standard player inventory slots are added, and
 * shift-click moves nothing.
 */
package com.pribevik.bakeries_sim.menu;

import com.pribevik.bakeries_sim.registry.ModMenuTypes;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkinLibrary;
import com.pribevik.bakeries_sim.spirit.data.SpiritType;
import com.pribevik.bakeries_sim.spirit.service.SpiritService;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class SpiritBallMenu extends AbstractContainerMenu {
    private final String statusText;
    private final String combatText;
    private final String currentSkinId;
    private final SpiritType spiritType;
    private final List<SpiritSkinLibrary.SkinEntry> skinList;
    private final int level;

    public SpiritBallMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf data) {
        this(containerId, inventory);
    }

    public SpiritBallMenu(int containerId, Inventory inventory) {
        super(ModMenuTypes.SPIRIT_BALL.get(), containerId);
        // Values exist only where the inventory belongs to a server player; the snapshot is not
        // refreshed later.
        if (inventory.player instanceof ServerPlayer serverPlayer) {
            SpiritPlayerData pdata = SpiritService.data(serverPlayer);
            this.statusText = SpiritService.status(serverPlayer);
            this.combatText = SpiritService.powerText(serverPlayer);
            this.currentSkinId = pdata.skinId();
            this.spiritType = pdata.spiritType();
            this.level = pdata.level();
            this.skinList = SpiritSkinLibrary.skinsFor(pdata.spiritType());
        } else {
            // Client placeholders: fixed status and power text, an empty skin id, SWEET_DOUGH
            // type, level 1 and an empty skin list.
            this.statusText = "客户端状态等待服务端同步；请用 /bakersim spirit status 验证。";
            this.combatText = "战力：等待服务端同步";
            this.currentSkinId = "";
            this.spiritType = SpiritType.SWEET_DOUGH;
            this.level = 1;
            this.skinList = new ArrayList<>();
        }
        // Adds the player's inventory and hotbar with the top-left corner at (8, 84).
        addStandardInventorySlots(inventory, 8, 84);
    }

    public String statusText() { return statusText; }
    public String combatText() { return combatText; }
    public String currentSkinId() { return currentSkinId; }
    public SpiritType spiritType() { return spiritType; }
    /**
     * Returns the held list itself rather than a copy.
     */
    public List<SpiritSkinLibrary.SkinEntry> skinList() { return skinList; }
    public int level() { return level; }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // With no menu-owned slots, shift-click always moves nothing.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
