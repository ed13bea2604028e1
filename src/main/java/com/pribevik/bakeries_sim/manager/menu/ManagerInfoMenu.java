/*
 * Holds a fixed snapshot of one branch's manager state for a screen: level, experience, the
 * next-level experience target, free and purchased slots, three automation flags and the branch
 * name. On the server, forServer builds the menu from the player's STORE_MANAGER attachment.
 * writeClientData encodes the same values so the buffer constructor can rebuild an identical copy
 * on the client. Both server paths use the same defaults when the player has no entry for the
 * branch.
 */
package com.pribevik.bakeries_sim.manager.menu;

import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.manager.data.ManagerEntry;
import com.pribevik.bakeries_sim.manager.data.StoreManagerData;
import com.pribevik.bakeries_sim.manager.data.StoreManagerFormula;
import com.pribevik.bakeries_sim.registry.ModMenuTypes;

import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/** 经理 GUI - 显示等级/经验/槽位及自动化开关. */
public final class ManagerInfoMenu extends AbstractContainerMenu {
    /**
     * Every field is final and copied when the menu opens, so later changes to the attachment only
     * show after the menu is reopened.
     */
    private final int branchId;
    private final int managerLevel;
    private final long managerExp;
    /**
     * Set from StoreManagerFormula.expForLevel(managerLevel + 1) when the menu is built.
     */
    private final long expForNext;
    private final int freeSlots;
    private final int purchasedSlots;
    private final boolean autoStock;
    private final boolean autoPrice;
    private final boolean autoWave;
    private final String branchName;

    /**
     * Client-side constructor. It reads in exactly the order writeClientData writes: varint,
     * varint, varlong, varlong, two varints, three booleans, then a string. Adding or reordering a
     * field means changing both methods together, or every later value is misread.
     */
    public ManagerInfoMenu(int containerId, Inventory inv, RegistryFriendlyByteBuf buf) {
        super(ModMenuTypes.MANAGER_INFO.get(), containerId);
        this.branchId = buf.readVarInt();
        this.managerLevel = buf.readVarInt();
        this.managerExp = buf.readVarLong();
        this.expForNext = buf.readVarLong();
        this.freeSlots = buf.readVarInt();
        this.purchasedSlots = buf.readVarInt();
        this.autoStock = buf.readBoolean();
        this.autoPrice = buf.readBoolean();
        this.autoWave = buf.readBoolean();
        this.branchName = buf.readUtf();
    }

    /**
     * Server-side constructor used by forServer; it takes values that are already computed instead
     * of reading a buffer.
     */
    private ManagerInfoMenu(int containerId, int branchId, int lv, long exp, long expNext,
                            int freeSlots, int paid, boolean autoStock, boolean autoPrice,
                            boolean autoWave, String branchName) {
        super(ModMenuTypes.MANAGER_INFO.get(), containerId);
        this.branchId = branchId;
        this.managerLevel = lv;
        this.managerExp = exp;
        this.expForNext = expNext;
        this.freeSlots = freeSlots;
        this.purchasedSlots = paid;
        this.autoStock = autoStock;
        this.autoPrice = autoPrice;
        this.autoWave = autoWave;
        this.branchName = branchName;
    }

    /**
     * Looks up the player's entry for branchId and copies its values in; free slots come from the
     * level through StoreManagerFormula rather than from the entry.
     */
    public static ManagerInfoMenu forServer(int containerId, Inventory inv,
                                            ServerPlayer sp, int branchId, String branchName) {
        StoreManagerData data = sp.getData(ModDataAttachments.STORE_MANAGER.get());
        Optional<ManagerEntry> opt = data.byBranch(branchId);
        // No entry for this branch: level 1, 0 experience, the level-2 target, 1 free slot and all
        // three flags off. These match the defaults written by writeClientData.
        if (opt.isEmpty()) {
            return new ManagerInfoMenu(containerId, branchId, 1, 0L, StoreManagerFormula.expForLevel(2),
                    1, 0, false, false, false, branchName);
        }
        ManagerEntry e = opt.get();
        return new ManagerInfoMenu(containerId, branchId, e.managerLevel(), e.managerExp(),
                StoreManagerFormula.expForLevel(e.managerLevel() + 1),
                StoreManagerFormula.freeSlots(e.managerLevel()),
                e.purchasedSlots(), e.autoStock(), e.autoPrice(), e.autoWave(),
                branchName);
    }

    /**
     * Writes the same values forServer would build, in the order the buffer constructor reads
     * them.
     */
    public static void writeClientData(RegistryFriendlyByteBuf buf, ServerPlayer sp, int branchId, String branchName) {
        StoreManagerData data = sp.getData(ModDataAttachments.STORE_MANAGER.get());
        Optional<ManagerEntry> opt = data.byBranch(branchId);
        if (opt.isEmpty()) {
            buf.writeVarInt(branchId);
            buf.writeVarInt(1);
            buf.writeVarLong(0L);
            buf.writeVarLong(StoreManagerFormula.expForLevel(2));
            buf.writeVarInt(1);
            buf.writeVarInt(0);
            buf.writeBoolean(false); buf.writeBoolean(false); buf.writeBoolean(false);
            buf.writeUtf(branchName);
            return;
        }
        ManagerEntry e = opt.get();
        buf.writeVarInt(branchId);
        buf.writeVarInt(e.managerLevel());
        buf.writeVarLong(e.managerExp());
        // For a level-3 entry this writes expForLevel(4), the same value forServer passes as
        // expNext.
        buf.writeVarLong(StoreManagerFormula.expForLevel(e.managerLevel() + 1));
        buf.writeVarInt(StoreManagerFormula.freeSlots(e.managerLevel()));
        buf.writeVarInt(e.purchasedSlots());
        buf.writeBoolean(e.autoStock());
        buf.writeBoolean(e.autoPrice());
        buf.writeBoolean(e.autoWave());
        buf.writeUtf(branchName);
    }

    public int branchId() { return branchId; }
    public int managerLevel() { return managerLevel; }
    public long managerExp() { return managerExp; }
    public long expForNext() { return expForNext; }
    public int freeSlots() { return freeSlots; }
    public int purchasedSlots() { return purchasedSlots; }
    /**
     * Sum of the level-derived free slots and the purchased slots, e.g. 2 free plus 3 bought gives
     * 5.
     */
    public int totalSlots() { return freeSlots + purchasedSlots; }
    public boolean autoStock() { return autoStock; }
    public boolean autoPrice() { return autoPrice; }
    public boolean autoWave() { return autoWave; }
    public String branchName() { return branchName; }

    /**
     * The menu has no slots, so shift-click has nothing to move and always gets the empty stack.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        return ItemStack.EMPTY;
    }

    /**
     * Always true, so this check never closes the menu; it stays open until the player closes it.
     */
    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
