/*
 * Builds a customer report for one branch from the CustomerLog of the player's manager entry. The
 * report holds the unique customer count, the top spenders, the most common preferred items and
 * the five most recent failed visits. forServer fills the server-side menu, writeClientData
 * encodes the same rows, and the buffer constructor decodes them on the client. Each list travels
 * as a count followed by its rows. Item identifiers become display text on the server before
 * sending, so the client only receives strings.
 */
package com.pribevik.bakeries_sim.manager.menu;

import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.manager.data.CustomerLog;
import com.pribevik.bakeries_sim.manager.data.ManagerEntry;
import com.pribevik.bakeries_sim.manager.data.StoreManagerData;
import com.pribevik.bakeries_sim.registry.ModMenuTypes;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** 客户日志报表 GUI - 显示本店常客 / 偏好 / 流失统计. */
public final class ManagerReportMenu extends AbstractContainerMenu {
    private final int branchId;
    private final String branchName;
    private final int totalCustomers;
    private final List<CustomerRow> topCustomers;
    private final List<PreferenceRow> topPreferences;
    private final List<FailedRow> recentFailed;

    /**
     * Flat display rows; item fields are already names, so the client needs no registry lookup.
     */
    public record CustomerRow(String name, int visits, int purchases, long totalSpent) {}
    public record PreferenceRow(String itemName, int count) {}
    public record FailedRow(String customerName, String wantedItemName, long tick) {}

    public ManagerReportMenu(int containerId, Inventory inv, RegistryFriendlyByteBuf buf) {
        super(ModMenuTypes.MANAGER_REPORT.get(), containerId);
        this.branchId = buf.readVarInt();
        this.branchName = buf.readUtf();
        this.totalCustomers = buf.readVarInt();
        // Each list is prefixed by its row count; a count of 0 gives an empty list.
        int cRows = buf.readVarInt();
        List<CustomerRow> cList = new ArrayList<>(cRows);
        for (int i = 0; i < cRows; i++) {
            cList.add(new CustomerRow(buf.readUtf(), buf.readVarInt(), buf.readVarInt(), buf.readVarLong()));
        }
        // List.copyOf makes the client's lists unmodifiable.
        this.topCustomers = List.copyOf(cList);
        int pRows = buf.readVarInt();
        List<PreferenceRow> pList = new ArrayList<>(pRows);
        for (int i = 0; i < pRows; i++) {
            pList.add(new PreferenceRow(buf.readUtf(), buf.readVarInt()));
        }
        this.topPreferences = List.copyOf(pList);
        int fRows = buf.readVarInt();
        List<FailedRow> fList = new ArrayList<>(fRows);
        for (int i = 0; i < fRows; i++) {
            fList.add(new FailedRow(buf.readUtf(), buf.readUtf(), buf.readVarLong()));
        }
        this.recentFailed = List.copyOf(fList);
    }

    /**
     * Server-side path; stores the lists it is given as they are.
     */
    private ManagerReportMenu(int containerId, int branchId, String branchName, int totalCustomers,
                               List<CustomerRow> topCustomers, List<PreferenceRow> topPreferences,
                               List<FailedRow> recentFailed) {
        super(ModMenuTypes.MANAGER_REPORT.get(), containerId);
        this.branchId = branchId;
        this.branchName = branchName;
        this.totalCustomers = totalCustomers;
        this.topCustomers = topCustomers;
        this.topPreferences = topPreferences;
        this.recentFailed = recentFailed;
    }

    public static ManagerReportMenu forServer(int containerId, Inventory inv, ServerPlayer sp,
                                              int branchId, String branchName) {
        StoreManagerData data = sp.getData(ModDataAttachments.STORE_MANAGER.get());
        Optional<ManagerEntry> opt = data.byBranch(branchId);
        // No entry for this branch: zero customers and three empty lists, the same shape
        // writeClientData sends in this case.
        if (opt.isEmpty()) {
            return new ManagerReportMenu(containerId, branchId, branchName, 0,
                    List.of(), List.of(), List.of());
        }
        CustomerLog log = opt.get().customerLog();

        List<CustomerRow> tops = new ArrayList<>();
        // Rows keep the order of the entries that topSpenders(5) returns.
        for (var e : log.topSpenders(5)) {
            tops.add(new CustomerRow(e.getKey(), e.getValue().visitCount,
                    e.getValue().purchaseCount, e.getValue().totalSpent));
        }

        List<PreferenceRow> prefs = new ArrayList<>();
        List<Map.Entry<Identifier, Integer>> prefList = new ArrayList<>(log.aggregatePreferences().entrySet());
        // Sorted by count, highest first. List.sort is stable, so items with equal counts keep
        // their order from the aggregatePreferences entry set.
        prefList.sort(Comparator.<Map.Entry<Identifier, Integer>>comparingInt(Map.Entry::getValue).reversed());
        // Takes at most five rows; with three preferred items, only three rows are made.
        for (int i = 0; i < Math.min(5, prefList.size()); i++) {
            var e = prefList.get(i);
            prefs.add(new PreferenceRow(zhName(e.getKey()), e.getValue()));
        }

        List<FailedRow> fails = new ArrayList<>();
        List<CustomerLog.FailedVisit> all = log.recentFailedVisits();
        // The loop walks backwards from the last element to fromIdx, so the last five visits in
        // the list come out last-first. With 8 failed visits, fromIdx is 3 and indices 7, 6, 5, 4
        // and 3 are used. With 2 visits, fromIdx is 0 and both are taken.
        int fromIdx = Math.max(0, all.size() - 5);
        for (int i = all.size() - 1; i >= fromIdx; i--) {
            var fv = all.get(i);
            fails.add(new FailedRow(fv.customerName(), zhName(fv.wantedItem()), fv.tick()));
        }

        return new ManagerReportMenu(containerId, branchId, branchName,
                log.uniqueCustomerCount(), tops, prefs, fails);
    }

    /**
     * Encodes the same report as forServer in the order the buffer constructor reads it: branch
     * id, name and total customers, then the customer, preference and failed-visit lists, each as
     * a count followed by its rows.
     */
    public static void writeClientData(RegistryFriendlyByteBuf buf, ServerPlayer sp,
                                       int branchId, String branchName) {
        StoreManagerData data = sp.getData(ModDataAttachments.STORE_MANAGER.get());
        Optional<ManagerEntry> opt = data.byBranch(branchId);
        buf.writeVarInt(branchId);
        buf.writeUtf(branchName);
        // The four zeros are the customer total and the three row counts, so each read loop on the
        // client runs zero times.
        if (opt.isEmpty()) {
            // 没有经理 - 写空数据.
            buf.writeVarInt(0);
            buf.writeVarInt(0);
            buf.writeVarInt(0);
            buf.writeVarInt(0);
            return;
        }
        CustomerLog log = opt.get().customerLog();
        buf.writeVarInt(log.uniqueCustomerCount());

        // The count comes from the actual list size, so the reader loops exactly as many times as
        // rows are written.
        List<Map.Entry<String, CustomerLog.CustomerStat>> tops = log.topSpenders(5);
        buf.writeVarInt(tops.size());
        for (var e : tops) {
            buf.writeUtf(e.getKey());
            buf.writeVarInt(e.getValue().visitCount);
            buf.writeVarInt(e.getValue().purchaseCount);
            buf.writeVarLong(e.getValue().totalSpent);
        }

        List<Map.Entry<Identifier, Integer>> prefList = new ArrayList<>(log.aggregatePreferences().entrySet());
        prefList.sort(Comparator.<Map.Entry<Identifier, Integer>>comparingInt(Map.Entry::getValue).reversed());
        int pn = Math.min(5, prefList.size());
        buf.writeVarInt(pn);
        for (int i = 0; i < pn; i++) {
            var e = prefList.get(i);
            buf.writeUtf(zhName(e.getKey()));
            buf.writeVarInt(e.getValue());
        }

        List<CustomerLog.FailedVisit> all = log.recentFailedVisits();
        int fromIdx = Math.max(0, all.size() - 5);
        // fn equals the number of indices the loop below visits: 5 when there are 8 visits, and 2
        // when there are 2.
        int fn = all.size() - fromIdx;
        buf.writeVarInt(fn);
        for (int i = all.size() - 1; i >= fromIdx; i--) {
            var fv = all.get(i);
            buf.writeUtf(fv.customerName());
            buf.writeUtf(zhName(fv.wantedItem()));
            buf.writeVarLong(fv.tick());
        }
    }

    /**
     * Turns an item id into its default stack's hover name, as resolved on the server. When the
     * name is blank or the lookup throws, it falls back to the id path with underscores as spaces,
     * so a path of honey_bun becomes "honey bun". A null id gives "?".
     */
    private static String zhName(Identifier id) {
        if (id == null) return "?";
        try {
            Item item = BuiltInRegistries.ITEM.getValue(id);
            if (item != null) {
                String zh = item.getDefaultInstance().getHoverName().getString();
                // A blank name falls through to the path fallback instead of leaving the cell
                // empty.
                if (zh != null && !zh.isBlank()) return zh;
            }
        } catch (Exception ignored) {}
        return id.getPath().replace('_', ' ');
    }

    public int branchId() { return branchId; }
    public String branchName() { return branchName; }
    public int totalCustomers() { return totalCustomers; }
    public List<CustomerRow> topCustomers() { return topCustomers; }
    public List<PreferenceRow> topPreferences() { return topPreferences; }
    public List<FailedRow> recentFailed() { return recentFailed; }

    /**
     * The menu has no slots, so shift-click never moves anything.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) { return ItemStack.EMPTY; }

    /**
     * Always valid, so the menu closes only when the player closes it.
     */
    @Override
    public boolean stillValid(Player player) { return true; }
}
