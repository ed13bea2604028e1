/*
 * Builds and carries the data for a shop's cash register screen. On the server, writeClientData
 * gathers the owner, balance, licence, staff, product, restock, store and overview lines into a
 * buffer in a fixed order. The buffer-reading constructor reads them back in that same order on
 * the client. The position-based constructors compute a similar snapshot directly and register two
 * data slots, popularity then praise, which re-read saved data on every sync. The client
 * constructor registers matching slots in the same order so their indices line up. The product,
 * restock and store builders scan one branch's sellable containers through forSellableContainers.
 */
package com.pribevik.bakeries_sim.menu;

import com.pribevik.bakeries_sim.baker.BakerLevelProvider;
import com.pribevik.bakeries_sim.block.station.StationBlockEntity;
import com.pribevik.bakeries_sim.customer.station.CustomerStationSavedData;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.economy.EconomyService;
import com.pribevik.bakeries_sim.economy.ranking.RankingSavedData;
import com.pribevik.bakeries_sim.manager.data.StoreManagerFormula;
import com.pribevik.bakeries_sim.registry.ModMenuTypes;
import com.pribevik.bakeries_sim.shop.RackOfferInspector;
import com.pribevik.bakeries_sim.shop.ShopBindingData;
import com.pribevik.bakeries_sim.shop.ShopBindingService;
import com.pribevik.bakeries_sim.shop.ShopContainerProfiles;
import com.pribevik.bakeries_sim.shop.ShopUnlockEffects;
import com.pribevik.bakeries_sim.shop.branch.BranchLicenseService;
import com.pribevik.bakeries_sim.shop.branch.StoreBranch;
import com.pribevik.bakeries_sim.shop.branch.StoreBranchSavedData;
import com.pribevik.bakeries_sim.shop.branch.StoreBranchSummaryService;
import com.pribevik.bakeries_sim.shop.growth.ShopGrowthData;
import com.pribevik.bakeries_sim.shop.growth.ShopGrowthFormula;
import com.pribevik.bakeries_sim.shop.growth.ShopGrowthService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * A slotless menu: it holds read-only snapshots plus two synced integers, so no items move through
 * it.
 */
public final class BakeriesCashRegisterMenu extends AbstractContainerMenu {
    /**
     * Length cap for every string written or read here; a longer string fails to encode or decode,
     * so every builder line must stay within it.
     */
    private static final int MAX_LINE_CHARS = 512;

    /**
     * Register position; stillValid also depends on it.
     */
    private final BlockPos pos;
    private final boolean bound;
    private final String ownerText;
    private final String ownerName;
    private final long totalWealth;
    private final List<String> overviewLines;
    private final String initialPage;
    private final int branchLicensePermits;
    private final long branchLicensePrice;
    private final long nextHireCost;
    private final List<String> staffLines;
    private final List<String> productLines;
    private final List<String> restockLines;
    private final List<String> storeLines;
    private final String bakerLevelName;
    private final boolean bakerTitleVisible;
    private final int growthStarLevel;
    private final int growthCurrentLevel;
    /**
     * Not final, because the praise data slot overwrites it whenever a sync arrives.
     */
    private long growthPraiseValue;
    /**
     * One-element cell holding the praise slot's last received value.
     */
    private final int[] praiseHolder = {0};
    private final long growthPraiseThreshold;
    private final boolean shopOpen;
    /**
     * One-element cell shared with DataSlot.shared, so synced values land here and popularity()
     * reads them.
     */
    private final int[] popularityHolder = {0};

    /**
     * Client-side constructor: reads fields in exactly the order writeClientData writes them. Any
     * change on one side must be mirrored on the other, or every later field shifts.
     */
    public BakeriesCashRegisterMenu(int containerId, Inventory inventory, RegistryFriendlyByteBuf data) {
        super(ModMenuTypes.BAKERIES_CASH_REGISTER.get(), containerId);
        this.pos = data.readBlockPos();
        this.bound = data.readBoolean();
        this.ownerText = data.readUtf(MAX_LINE_CHARS);
        this.ownerName = data.readUtf(MAX_LINE_CHARS);
        this.totalWealth = data.readLong();
        this.initialPage = data.readUtf(MAX_LINE_CHARS);
        this.branchLicensePermits = data.readVarInt();
        this.branchLicensePrice = data.readLong();
        this.nextHireCost = data.readLong();
        // The staff count is clamped to 0..64 and the other lists to 0..32, matching the writer's
        // caps; a negative count from a bad buffer reads no lines.
        int staffLineCount = Math.max(0, Math.min(64, data.readVarInt()));
        List<String> staff = new ArrayList<>();
        for (int i = 0; i < staffLineCount; i++) {
            staff.add(data.readUtf(MAX_LINE_CHARS));
        }
        // List.copyOf makes the stored list unmodifiable.
        this.staffLines = List.copyOf(staff);
        int productLineCount = Math.max(0, Math.min(32, data.readVarInt()));
        List<String> product = new ArrayList<>();
        for (int i = 0; i < productLineCount; i++) {
            product.add(data.readUtf(MAX_LINE_CHARS));
        }
        this.productLines = List.copyOf(product);
        int restockLineCount = Math.max(0, Math.min(32, data.readVarInt()));
        List<String> restock = new ArrayList<>();
        for (int i = 0; i < restockLineCount; i++) {
            restock.add(data.readUtf(MAX_LINE_CHARS));
        }
        this.restockLines = List.copyOf(restock);
        int storeLineCount = Math.max(0, Math.min(32, data.readVarInt()));
        List<String> store = new ArrayList<>();
        for (int i = 0; i < storeLineCount; i++) {
            store.add(data.readUtf(MAX_LINE_CHARS));
        }
        this.storeLines = List.copyOf(store);
        int lineCount = Math.max(0, Math.min(32, data.readVarInt()));
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < lineCount; i++) {
            lines.add(data.readUtf(MAX_LINE_CHARS));
        }
        this.overviewLines = List.copyOf(lines);
        this.bakerLevelName = data.readUtf(MAX_LINE_CHARS);
        this.bakerTitleVisible = data.readBoolean();
        this.growthStarLevel = data.readVarInt();
        this.growthCurrentLevel = data.readVarInt();
        this.growthPraiseValue = data.readVarLong();
        this.growthPraiseThreshold = data.readVarLong();
        this.shopOpen = data.readBoolean();
        int readPop = 0;
        // If the trailing popularity value cannot be read, the exception is swallowed and
        // popularity starts at 0.
        try { readPop = data.readVarInt(); } catch (Throwable ignored) { }
        this.popularityHolder[0] = readPop;
        // Slot order matters: popularity is index 0 and praise index 1, the same as in the
        // position-based constructor.
        this.addDataSlot(DataSlot.shared(this.popularityHolder, 0));
        // Praise slot: set stores the synced value in both the holder and growthPraiseValue, so
        // growthPraiseValue() shows the live value instead of the buffer snapshot. On this side,
        // get only returns the last received value.
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() { return BakeriesCashRegisterMenu.this.praiseHolder[0]; }
            @Override
            public void set(int value) {
                BakeriesCashRegisterMenu.this.praiseHolder[0] = value;
                BakeriesCashRegisterMenu.this.growthPraiseValue = value;
            }
        });
    }

    /**
     * Opens on the default "home" page.
     */
    public BakeriesCashRegisterMenu(int containerId, Inventory inventory, BlockPos pos) {
        this(containerId, inventory, pos, "home");
    }

    /**
     * Position-based constructor used for the server-side instance. When run on a client level, it
     * falls back to placeholder lines and default numbers instead of querying saved data.
     */
    public BakeriesCashRegisterMenu(int containerId, Inventory inventory, BlockPos pos, String initialPage) {
        super(ModMenuTypes.BAKERIES_CASH_REGISTER.get(), containerId);
        this.pos = pos;
        // Owner lookup needs a ServerLevel, so it is skipped on the client and the menu then reads
        // as unbound.
        Optional<UUID> owner = inventory.player.level().isClientSide()
                ? Optional.empty()
                : ShopBindingService.cashRegisterOwner((ServerLevel) inventory.player.level(), pos);
        this.bound = owner.isPresent();
        this.ownerText = owner.map(UUID::toString).orElse("\u672A\u7ED1\u5B9A");
        // This is the viewing player's own name, whereas writeClientData sends the owner's display
        // name.
        this.ownerName = inventory.player.getName().getString();
        ServerPlayer serverPlayer = inventory.player instanceof ServerPlayer sp ? sp : null;
        // This is the viewer's balance whether or not the register is bound; writeClientData uses
        // the owner's balance and writes 0 when unbound.
        this.totalWealth = inventory.player.level().isClientSide()
                || serverPlayer == null ? 0L : EconomyService.getBalance(serverPlayer);
        this.initialPage = normalizeInitialPage(initialPage);
        this.branchLicensePermits = inventory.player.level().isClientSide()
                || serverPlayer == null ? 0 : BranchLicenseService.permits((ServerLevel) inventory.player.level(), serverPlayer);
        this.branchLicensePrice = inventory.player.level().isClientSide()
                || serverPlayer == null ? 30000L : BranchLicenseService.nextPrice((ServerLevel) inventory.player.level(), serverPlayer);
        this.nextHireCost = StoreManagerFormula.HIRE_PRICE;
        this.staffLines = List.of();
        this.productLines = inventory.player.level().isClientSide()
                ? List.of("\u7B49\u5F85\u670D\u52A1\u7AEF\u5546\u54C1\u62A5\u8868...")
                : buildProductLines((ServerLevel) inventory.player.level(), owner, pos);
        this.restockLines = inventory.player.level().isClientSide()
                ? List.of("\u7B49\u5F85\u670D\u52A1\u7AEF\u5907\u8D27\u6E05\u5355...")
                : buildRestockLines((ServerLevel) inventory.player.level(), owner, pos);
        this.storeLines = inventory.player.level().isClientSide()
                ? List.of("\u7B49\u5F85\u670D\u52A1\u7AEF\u5E97\u94FA\u8BE6\u60C5...")
                : buildStoreLines((ServerLevel) inventory.player.level(), owner, pos);
        this.overviewLines = inventory.player.level().isClientSide()
                ? List.of("\u7B49\u5F85\u670D\u52A1\u7AEF\u7ECF\u8425\u6570\u636E...")
                : buildOverviewLines((ServerLevel) inventory.player.level(), owner);
        this.bakerLevelName = serverPlayer == null ? "\u521D\u7EA7\u70D8\u7119\u5E08" : BakerLevelProvider.levelName(BakerLevelProvider.getLevel(serverPlayer));
        // The title counts as visible when there is no server player.
        this.bakerTitleVisible = serverPlayer == null || BakerLevelProvider.isTitleVisible(serverPlayer);
        // Growth values come from saved data at the register position. A register with no growth
        // record behaves as star 0, level 1, zero praise.
        if (serverPlayer != null && !inventory.player.level().isClientSide()) {
            ShopGrowthData g = ShopGrowthService.get((ServerLevel) inventory.player.level(), pos);
            if (g == null) {
                this.growthStarLevel = 0;
                this.growthCurrentLevel = 1;
                this.growthPraiseValue = 0L;
                this.growthPraiseThreshold = ShopGrowthFormula.praiseThresholdForLevel(1);
            } else {
                this.growthStarLevel = g.starLevel();
                this.growthCurrentLevel = g.currentLevel();
                this.growthPraiseValue = g.praiseValue();
                this.growthPraiseThreshold = ShopGrowthFormula.praiseThresholdForLevel(g.currentLevel());
            }
            this.shopOpen = ShopBindingService.isShopOpen((ServerLevel) inventory.player.level(), pos);
        } else {
            this.growthStarLevel = 0;
            this.growthCurrentLevel = 1;
            this.growthPraiseValue = 0L;
            this.growthPraiseThreshold = ShopGrowthFormula.praiseThresholdForLevel(1);
            this.shopOpen = false;
        }
        // Initialize popularity holder to 0; the DataSlot supplier will keep it updated on server
        this.popularityHolder[0] = 0;
        // Captured for the slot suppliers below. supplierLevel is null on a client level, so both
        // slots then report 0.
        final BlockPos supplierPos = pos;
        final ServerLevel supplierLevel = inventory.player.level() instanceof ServerLevel sl ? sl : null;
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                if (supplierLevel == null) return 0;
                long popularity = 0L;
                try {
                    Optional<UUID> owner = ShopBindingService.cashRegisterOwner(supplierLevel, supplierPos);
                    if (owner.isPresent()) {
                        var entry = RankingSavedData.get(supplierLevel).get(owner.get());
                        if (entry.isPresent()) popularity = entry.get().popularity();
                    }
                } catch (Throwable ignored) { }
                // Clamped to 0..32000: a popularity of 50000 is sent as 32000, and -5 as 0.
                return (int) Math.max(0L, Math.min(32000L, popularity));
            }

            @Override
            public void set(int value) {
                // On receipt, negatives become 0 and values above 32767 are capped.
                int safe = value < 0 ? 0 : Math.min(32767, value);
                BakeriesCashRegisterMenu.this.popularityHolder[0] = safe;
            }
        });
        // server-side DataSlot supplier that always reads fresh praise value
        this.addDataSlot(new DataSlot() {
            @Override
            public int get() {
                if (supplierLevel == null) return 0;
                try {
                    ShopGrowthData g = ShopGrowthService.get(supplierLevel, supplierPos);
                    if (g != null) {
                        long v = g.praiseValue();
                        // Saturates at Integer.MAX_VALUE instead of wrapping negative on the cast.
                        return v > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) v;
                    }
                } catch (Throwable ignored) { }
                // With no growth record, or after an exception, falls back to growthPraiseValue:
                // the constructor's snapshot or the last value set.
                return (int) growthPraiseValue;
            }
            @Override
            public void set(int value) {
                BakeriesCashRegisterMenu.this.praiseHolder[0] = value;
                BakeriesCashRegisterMenu.this.growthPraiseValue = value;
            }
        });
    }

    /**
     * Writes data for the default "home" page.
     */
    public static void writeClientData(RegistryFriendlyByteBuf buffer, ServerPlayer player, BlockPos pos) {
        writeClientData(buffer, player, pos, "home");
    }

    /**
     * Serialises the screen snapshot for the buffer-reading constructor; the field order and caps
     * here define the wire layout.
     */
    public static void writeClientData(RegistryFriendlyByteBuf buffer, ServerPlayer player, BlockPos pos, String initialPage) {
        Optional<UUID> owner = ShopBindingService.cashRegisterOwner(player.level(), pos);
        List<String> lines = buildOverviewLines(player.level(), owner);
        buffer.writeBlockPos(pos);
        buffer.writeBoolean(owner.isPresent());
        buffer.writeUtf(owner.map(UUID::toString).orElse("\u672A\u7ED1\u5B9A"), MAX_LINE_CHARS);
        // The owner is shown by name when online, otherwise by the first 8 characters of the UUID
        // string.
        buffer.writeUtf(owner.map(uuid -> ownerDisplayName(player, uuid)).orElse("\u672A\u7ED1\u5B9A"), MAX_LINE_CHARS);
        // The owner if online, otherwise the viewer; this player supplies both the balance and the
        // staff list below.
        ServerPlayer wealthPlayer = owner.flatMap(uuid -> java.util.Optional.ofNullable(player.level().getServer().getPlayerList().getPlayer(uuid))).orElse(player);
        // An unbound register reports 0 wealth, even though wealthPlayer falls back to the viewer.
        buffer.writeLong(owner.isPresent() ? EconomyService.getBalance(wealthPlayer) : 0L);
        buffer.writeUtf(normalizeInitialPage(initialPage), MAX_LINE_CHARS);
        // Licence permits and price are those of the viewing player, not the owner.
        buffer.writeVarInt(BranchLicenseService.permits(player.level(), player));
        buffer.writeLong(BranchLicenseService.nextPrice(player.level(), player));
        UUID dataOwner = owner.orElse(player.getUUID());
        buffer.writeLong(StoreManagerFormula.HIRE_PRICE);
        // 每位店长两行: "序号 店长 Lv等级" / "店#分店id 在岗|休息" (屏幕 composeStaffCompact 读这个格式)
        List<String> staffLines = new ArrayList<>();
        // Two lines per manager, so the index is size/2+1. The first manager's lines are built at
        // sizes 0 and 1 (index 1), the second's at sizes 2 and 3 (index 2).
        for (var m : wealthPlayer.getData(ModDataAttachments.STORE_MANAGER.get()).managers()) {
            staffLines.add((staffLines.size() / 2 + 1) + " 店长 Lv" + m.managerLevel());
            staffLines.add("店#" + m.branchId() + " " + (m.resting() ? "休息" : "在岗"));
        }
        // Capped at 64 lines, that is 32 managers, matching the reader's clamp.
        int staffSend = Math.min(64, staffLines.size());
        buffer.writeVarInt(staffSend);
        for (int i = 0; i < staffSend; i++) {
            buffer.writeUtf(staffLines.get(i), MAX_LINE_CHARS);
        }
        List<String> productLines = buildProductLines(player.level(), owner, pos);
        // No cap is applied here: buildProductLines, buildRestockLines and buildStoreLines each
        // return at most 32 lines, which is within the reader's clamp.
        buffer.writeVarInt(productLines.size());
        for (String line : productLines) {
            buffer.writeUtf(line, MAX_LINE_CHARS);
        }
        List<String> restockLines = buildRestockLines(player.level(), owner, pos);
        buffer.writeVarInt(restockLines.size());
        for (String line : restockLines) {
            buffer.writeUtf(line, MAX_LINE_CHARS);
        }
        List<String> storeLines = buildStoreLines(player.level(), owner, pos);
        buffer.writeVarInt(storeLines.size());
        for (String line : storeLines) {
            buffer.writeUtf(line, MAX_LINE_CHARS);
        }
        // the client reads at most 32 overview lines
        int overviewSend = Math.min(32, lines.size());
        buffer.writeVarInt(overviewSend);
        for (int i = 0; i < overviewSend; i++) {
            buffer.writeUtf(lines.get(i), MAX_LINE_CHARS);
        }
        buffer.writeUtf(BakerLevelProvider.levelName(BakerLevelProvider.getLevel(player)), MAX_LINE_CHARS);
        buffer.writeBoolean(BakerLevelProvider.isTitleVisible(player));
        // Same defaults as the constructor when there is no growth record: star 0, level 1, zero
        // praise and the level-1 threshold.
        ShopGrowthData growth = ShopGrowthService.get(player.level(), pos);
        if (growth == null) {
            buffer.writeVarInt(0);
            buffer.writeVarInt(1);
            buffer.writeVarLong(0L);
            buffer.writeVarLong(ShopGrowthFormula.praiseThresholdForLevel(1));
        } else {
            buffer.writeVarInt(growth.starLevel());
            buffer.writeVarInt(growth.currentLevel());
            buffer.writeVarLong(growth.praiseValue());
            buffer.writeVarLong(ShopGrowthFormula.praiseThresholdForLevel(growth.currentLevel()));
        }
        buffer.writeBoolean(ShopBindingService.isShopOpen(player.level(), pos));
        long popularity = 0L;
        try {
            if (player.level() instanceof ServerLevel sl) {
                // Initial popularity comes from the viewing player's entry in the overworld's
                // ranking data; any exception leaves it 0.
                var entry = RankingSavedData.get(sl.getServer().overworld()).get(player.getUUID());
                if (entry.isPresent()) popularity = entry.get().popularity();
            }
        } catch (Throwable ignored) { }
        // Capped at Integer.MAX_VALUE before the int cast.
        buffer.writeVarInt((int) Math.min(Integer.MAX_VALUE, popularity));
    }

    /**
     * Builds the store-detail page as tag-prefixed lines with '|'-separated fields. It covers
     * status, revenue, order count, rack count, growth-based limits and open state.
     */
    private static List<String> buildStoreLines(ServerLevel level, Optional<UUID> owner, BlockPos registerPos) {
        // An unbound register, or one outside every branch, each get a fixed two-line message.
        if (owner.isEmpty()) {
            return List.of(
                "S|\u5C1A\u672A\u7ED1\u5B9A\u5E97\u4E3B|Shift+\u53F3\u952E\u6536\u94F6\u53F0\u5373\u53EF\u7ED1\u5B9A\u672C\u5E97\u3002",
                "N|\u7ED1\u5B9A\u540E\u5728\u8FD9\u91CC\u67E5\u770B\u672C\u5E97\u7ECF\u8425\u8BE6\u60C5\u3002");
        }
        StoreBranch branch = currentProductBranch(level, owner.get(), registerPos).orElse(null);
        if (branch == null) {
            return List.of(
                "S|\u6536\u94F6\u53F0\u4E0D\u5728\u5E97\u94FA\u8303\u56F4\u5185|\u8BF7\u5C06\u6536\u94F6\u53F0\u653E\u5165\u4E3B\u5E97\u6216\u5206\u5E97\u8303\u56F4\u3002",
                "N|\u653E\u5165\u540E\u8FD9\u91CC\u4F1A\u663E\u793A\u672C\u5E97\u8BE6\u60C5\u3002");
        }
        long[] totals = new long[4]; // containers, sales count, sales rmb, complaints
        // Single-element array so the lambda can set it.
        boolean[] hasRestockTask = new boolean[1];
        forSellableContainers(level, branch, (cursor, be, data) -> {
            totals[0]++;
            totals[1] += data.totalSalesCount();
            totals[2] += data.totalSalesRmb();
            totals[3] += data.complaintCount();
            String plan = data.productProductionPlan(RackOfferInspector.inspect(be, (Container) be));
            // A container whose production plan does not start with the shared placeholder prefix
            // counts as a pending restock.
            if (!plan.startsWith("\u6682\u65e0")) {
                hasRestockTask[0] = true;
            }
        });
        String statusName;
        String statusDesc;
        // Status priority is complaints first, then a pending restock, then any sales. A shop with
        // no sales and no plan reuses the restock status name with a different description.
        if (totals[3] > 0) {
            statusName = "\u6709\u6295\u8BC9";
            statusDesc = "\u6536\u5230 " + totals[3] + " \u6B21\u6295\u8BC9\uFF0C\u6CE8\u610F\u4EF7\u683C\u548C\u53E3\u7891\u3002";
        } else if (hasRestockTask[0]) {
            statusName = "\u5F85\u5907\u8D27";
            statusDesc = "\u6709\u5907\u8D27\u5F85\u505A\uFF0C\u70B9\u3010\u5907\u8D27\u3011\u67E5\u770B\u6E05\u5355\u3002";
        } else if (totals[1] > 0) {
            statusName = "\u8FD0\u8F6C\u6B63\u5E38";
            statusDesc = "\u7EE7\u7EED\u89C2\u5BDF\u5546\u54C1\u8868\u73B0\u5373\u53EF\u3002";
        } else {
            statusName = "\u5F85\u5907\u8D27";
            statusDesc = "\u5148\u51C6\u5907\u53EF\u5356\u5546\u54C1\uFF0C\u5907\u8D27\u540E\u5373\u53EF\u6210\u4EA4\u3002";
        }
        List<String> lines = new java.util.ArrayList<>();
        lines.add("H|" + branch.name() + " \u00B7 \u7ECF\u8425\u8BE6\u60C5");
        lines.add("S|" + statusName + "|" + statusDesc);
        // Revenue uses the default locale's digit grouping, e.g. 1234567 as 1,234,567.
        lines.add("D|\u672C\u5E97\u6536\u5165|\u00A5" + String.format("%,d", totals[2]));
        lines.add("D|\u6210\u4EA4\u8BA2\u5355|" + totals[1] + " \u5355");
        lines.add("D|\u552E\u8D27\u8D27\u67B6|" + totals[0] + " \u4E2A");
        ShopGrowthData growth = ShopGrowthService.get(level, registerPos);
        final int totalLevel;
        final int starLevel;
        final int currentLevel;
        if (growth == null) {
            totalLevel = 1;
            starLevel = 0;
            currentLevel = 1;
        } else {
            // Combines the two levels into one number for the limit formulas: star 2 and level 3
            // give 23, and no record gives 1.
            totalLevel = growth.starLevel() * 10 + growth.currentLevel();
            starLevel = growth.starLevel();
            currentLevel = growth.currentLevel();
        }
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < 5; i++) stars.append(i < starLevel ? "\u2605" : "\u2606");
        lines.add("D|\u8336\u51E0\u4E0A\u9650|" + ShopGrowthFormula.coffeeTableLimit(totalLevel) + " \u4E2A");
        lines.add("D|\u6C99\u53D1\u4E0A\u9650|" + ShopGrowthFormula.coffeeChairLimit(totalLevel) + " \u4E2A");
        lines.add("D|\u8D27\u67B6\u4E0A\u9650|" + ShopGrowthFormula.rackLimit(totalLevel) + " \u4E2A");
        lines.add("D|\u540C\u65F6\u5BB9\u5BA2|" + ShopGrowthFormula.guestCapacity(totalLevel) + " \u4EBA");
        // Open state here comes from the owner's customer station, not from
        // ShopBindingService.isShopOpen, which sets the shopOpen field.
        String openStatus = readShopOpenFromStation(level, owner.get()) ? "\u00A7a\u8425\u4E1A\u4E2D" : "\u00A77\u6253\u70CA\u4E2D";
        lines.add("D|\u8425\u4E1A\u72B6\u6001|" + openStatus);
        return List.copyOf(lines);
    }

    /**
     * Returns false unless the owner has a station record in this same dimension whose block
     * entity is still a StationBlockEntity; in that case the station's own flag decides.
     */
    private static boolean readShopOpenFromStation(ServerLevel level, UUID ownerUuid) {
        CustomerStationSavedData stationsData = CustomerStationSavedData.get(level);
        Optional<CustomerStationSavedData.StationRecord> stationOpt = stationsData.findByOwner(ownerUuid);
        if (stationOpt.isEmpty() || !stationOpt.get().dimension().equals(level.dimension())) {
            return false;
        }
        BlockPos stationPos = stationOpt.get().pos();
        BlockEntity be = level.getBlockEntity(stationPos);
        if (be instanceof StationBlockEntity station) {
            return station.isShopOpen();
        }
        return false;
    }

    /**
     * Restock page: branch name, a progress line, then the per-container task lines.
     */
    private static List<String> buildRestockLines(ServerLevel level, Optional<UUID> owner, BlockPos registerPos) {
        if (owner.isEmpty()) {
            return List.of("\u5C1A\u672A\u7ED1\u5B9A\u5E97\u4E3B\uFF0C\u6682\u65E0\u5907\u8D27\u6E05\u5355\u3002");
        }
        StoreBranch branch = currentProductBranch(level, owner.get(), registerPos).orElse(null);
        if (branch == null) {
            return List.of(
                "\u8FD9\u4E2A\u6536\u94F6\u53F0\u4E0D\u5728\u4EFB\u4F55\u5E97\u94FA\u8303\u56F4\u5185\u3002",
                "\u5907\u8D27\u6E05\u5355\u53EA\u663E\u793A\u672C\u5E97\u5F85\u505A\u3002",
                "\u8BF7\u628A\u6536\u94F6\u53F0\u653E\u5230\u4E3B\u5E97\u6216\u5206\u5E97\u8303\u56F4\u5185\u3002");
        }
        List<String> branchLines = restockLinesForBranch(level, branch);
        if (branchLines.isEmpty()) {
            return List.of(branch.name() + " \u00B7 \u4ECA\u65E5\u5907\u8D27\u5355", "\u6682\u65E0\u660E\u786E\u5907\u8D27\u4EFB\u52A1\u3002", "\u5148\u89C2\u5BDF\u51E0\u5355\u9500\u552E\uFF0C\u518D\u5B89\u6392\u751F\u4EA7\u3002");
        }
        // Counts task lines containing the pending-restock marker. Three such tasks give a
        // progress line reporting 3; none gives the completed line.
        int restockNeeded = 0;
        for (String task : branchLines) {
            if (task != null && task.contains("\u8FD8\u9700\u8865\u8D27")) {
                restockNeeded++;
            }
        }
        String statusLine = restockNeeded > 0
                ? "\u5907\u8D27\u8FDB\u5EA6\uFF1A\u8FD8\u5DEE " + restockNeeded + " \u9879\u5F85\u8865"
                : "\u4ECA\u65E5\u5907\u8D27\u5DF2\u5B8C\u6210 \u2713";
        List<String> lines = new ArrayList<>();
        lines.add(branch.name() + " \u00B7 \u4ECA\u65E5\u5907\u8D27\u5355");
        lines.add(statusLine);
        lines.addAll(branchLines);
        // Tasks are already capped at 18, so with the two header lines at most 20 are returned;
        // the 32 cap matches the reader.
        return List.copyOf(lines.subList(0, Math.min(32, lines.size())));
    }

    /**
     * Product page: branch name followed by at most 12 report lines from the branch's racks.
     */
    private static List<String> buildProductLines(ServerLevel level, Optional<UUID> owner, BlockPos registerPos) {
        if (owner.isEmpty()) {
            return List.of("\u5C1A\u672A\u7ED1\u5B9A\u5E97\u4E3B\uFF0C\u6682\u65E0\u5546\u54C1\u9500\u552E\u62A5\u8868\u3002");
        }
        StoreBranch branch = currentProductBranch(level, owner.get(), registerPos).orElse(null);
        if (branch == null) {
            return List.of(
                "\u8FD9\u4E2A\u6536\u94F6\u53F0\u4E0D\u5728\u4EFB\u4F55\u5E97\u94FA\u8303\u56F4\u5185\u3002",
                "\u6BCF\u5BB6\u5E97\u7684\u6536\u94F6\u53F0\u53EA\u67E5\u770B\u672C\u5E97\u9500\u552E\u3002",
                "\u8BF7\u628A\u6536\u94F6\u53F0\u653E\u5230\u4E3B\u5E97\u6216\u5206\u5E97\u8303\u56F4\u5185\u3002");
        }
        List<String> branchLines = productLinesForBranch(level, branch);
        if (branchLines.isEmpty()) {
            return List.of(branch.name(), "\u6682\u65E0\u4E0A\u67B6\u5546\u54C1", "\u8BF7\u5148\u628A\u5546\u54C1\u653E\u5165\u552E\u8D27\u8D27\u67B6\uFF0C\u5E76\u8BBE\u7F6E\u4EF7\u683C\u3002");
        }
        List<String> lines = new ArrayList<>();
        lines.add(branch.name());
        lines.addAll(branchLines);
        return List.copyOf(lines.subList(0, Math.min(32, lines.size())));
    }

    /**
     * Picks this owner's branch, in this dimension, whose area contains the register; empty if
     * none does.
     */
    private static Optional<StoreBranch> currentProductBranch(ServerLevel level, UUID ownerUuid, BlockPos registerPos) {
        return StoreBranchSavedData.get(level).findContaining(ownerUuid, level.dimension(), registerPos);
    }

    /**
     * Collects restock tasks across every active sellable container in the branch, then keeps only
     * the first 18 lines overall, so later containers in scan order can be cut off.
     */
    private static List<String> restockLinesForBranch(ServerLevel level, StoreBranch branch) {
        List<String> lines = new ArrayList<>();
        forSellableContainers(level, branch, (cursor, be, data) -> {
            List<RackOfferInspector.SlotOffer> offers = RackOfferInspector.inspect(be, (Container) be);
            List<String> tasks = data.productRestockTasks(offers);
            if (tasks.isEmpty()) {
                return;
            }
            for (String task : tasks) {
                // Blank tasks stay as empty separator lines. Tasks starting with one of five
                // detail prefixes are indented under the preceding item, and the rest get a fixed
                // marker prefix.
                if (task.isBlank()) {
                    lines.add("");
                } else if (task.startsWith("\u539F\u6599\uFF1A") || task.startsWith("\u8FD8\u9700\u8865\u8D27")
                        || task.startsWith("\u5E93\u5B58\u5145\u8DB3") || task.startsWith("\u5EFA\u8BAE\u4FDD\u7559")
                        || task.startsWith("\u5148\u522B\u52A0\u505A")) {
                    lines.add("    " + task.trim());
                } else {
                    lines.add("\u25A1 " + task.trim());
                }
            }
            List<String> byQuality = data.productRestockByQuality(offers);
            // The quality breakdown is added under its own heading unless it is empty or its first
            // line starts with the placeholder prefix.
            if (!byQuality.isEmpty() && !byQuality.get(0).startsWith("\u8d27\u67b6\u4e0a\u6682\u65e0")) {
                lines.add("");
                lines.add("\u5e93\u5b58\uff08\u6309\u54c1\u8d28\uff09");
                for (String q : byQuality) {
                    lines.add("  " + q);
                }
            }
        });
        // Returns a subList view of the working list; callers copy it with List.copyOf.
        return lines.subList(0, Math.min(18, lines.size()));
    }

    /**
     * For each container: sales entries split on " | ", then plan, business-summary and advice
     * entries split on the full-width separator, each indented. A container whose sales summary
     * starts with the placeholder prefix is skipped entirely.
     */
    private static List<String> productLinesForBranch(ServerLevel level, StoreBranch branch) {
        List<String> lines = new ArrayList<>();
        forSellableContainers(level, branch, (cursor, be, data) -> {
            String sales = data.productSalesSummary();
            if (sales.startsWith("\u6682\u65E0")) {
                return;
            }
            lines.add("\u8D27\u67B6\u9500\u552E");
            for (String part : sales.split(" \\| ")) {
                if (!part.isBlank()) {
                    lines.add("  " + part.trim());
                }
            }
            String plan = data.productProductionPlan(RackOfferInspector.inspect(be, (Container) be));
            if (!plan.startsWith("\u6682\u65E0")) {
                for (String part : plan.split("\uFF1B")) {
                    if (!part.isBlank()) {
                        lines.add("  \u5907\u8D27\uFF1A" + part.trim());
                    }
                }
            }
            for (String part : data.productBusinessSummary().split("\uFF1B")) {
                if (!part.isBlank()) {
                    lines.add("  " + part.trim());
                }
            }
            String advice = data.productBusinessAdvice();
            if (!advice.startsWith("\u6682\u65E0")) {
                for (String part : advice.split("\uFF1B")) {
                    if (!part.isBlank()) {
                        lines.add("  \u5EFA\u8BAE\uFF1A" + part.trim());
                    }
                }
            }
        });
        // Only the first 12 lines survive, so a branch with several racks may show only the first
        // ones in scan order: x, then y, then z.
        return lines.subList(0, Math.min(12, lines.size()));
    }

    /**
     * Scans the square x/z area of side 2*radius+1 around the centre, from 8 blocks below to 8
     * above. A radius of 10 means 21*17*21 = 7497 positions.
     */
    private static void forSellableContainers(ServerLevel level, StoreBranch branch, ContainerConsumer consumer) {
        BlockPos center = branch.center();
        int radius = branch.radius();
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = center.getX() - radius; x <= center.getX() + radius; x++) {
            for (int y = center.getY() - 8; y <= center.getY() + 8; y++) {
                for (int z = center.getZ() - radius; z <= center.getZ() + radius; z++) {
                    cursor.set(x, y, z);
                    // branch.contains narrows the box to the branch's own area, and unloaded
                    // positions are skipped before the block state is read.
                    if (!branch.contains(cursor) || !level.isLoaded(cursor) || !ShopContainerProfiles.isSellableContainer(level.getBlockState(cursor).getBlock())) {
                        continue;
                    }
                    BlockEntity be = level.getBlockEntity(cursor);
                    // The block entity must be a Container because consumers cast it for offer
                    // inspection.
                    if (!(be instanceof Container)) {
                        continue;
                    }
                    ShopBindingData data = be.getData(ModDataAttachments.SHOP_BINDING);
                    // Only containers with an active shop binding reach the consumer.
                    if (data.shopActive()) {
                        // The cursor is mutable and reused across iterations, so an immutable copy
                        // is handed out.
                        consumer.accept(cursor.immutable(), be, data);
                    }
                }
            }
        }
    }

    /**
     * Overview page across all of the owner's branches: two total lines, then five lines per
     * branch. The list is not capped here; writeClientData sends at most 32, so 6 branches give
     * 2+30 = 32 lines and a seventh is cut.
     */
    private static List<String> buildOverviewLines(ServerLevel level, Optional<UUID> owner) {
        if (owner.isEmpty()) {
            return List.of(
                "\u5C1A\u672A\u7ED1\u5B9A\u5E97\u4E3B\uFF1AShift+\u53F3\u952E\u6536\u94F6\u7535\u8111\u53EF\u7ED1\u5B9A\u3002",
                "\u7ED1\u5B9A\u540E\u8FD9\u91CC\u4F1A\u663E\u793A\u5206\u5E97\u7ECF\u8425\u603B\u89C8\u3002");
        }
        List<StoreBranch> branches = StoreBranchSavedData.get(level).branches().stream()
            .filter(candidate -> candidate.ownerUuid().equals(owner.get()))
            .toList();
        if (branches.isEmpty()) {
            return List.of(
                "\u5E97\u4E3B\u5DF2\u7ED1\u5B9A\uFF0C\u4F46\u8FD8\u6CA1\u6709\u5206\u5E97\u3002",
                "\u5148\u7ED9\u5C55\u793A\u5BB9\u5668\u6302\u552E\u8D27\u62DB\u724C\u6765\u521B\u5EFA\u4E3B\u5E97\u3002");
        }
        List<String> lines = new ArrayList<>();
        long totalSalesRmb = 0L;
        long totalSalesCount = 0L;
        int totalContainers = 0;
        int totalReady = 0;
        int totalOutOfStock = 0;
        // Each branch is summarised twice: once here for the totals and once below for its own
        // lines.
        for (StoreBranch branch : branches) {
            StoreBranchSummaryService.BranchSummary summary = StoreBranchSummaryService.summarize(level, branch);
            totalSalesRmb += summary.salesRmb();
            totalSalesCount += summary.salesCount();
            totalContainers += summary.containerCount();
            totalReady += summary.readyOffers();
            totalOutOfStock += summary.outOfStockContainers();
        }
        lines.add("\u603B\u89C8 \u5206\u5E97" + branches.size()
            + " \u5BB9\u5668" + totalContainers
            + " \u53EF\u5356" + totalReady
            + " \u7F3A\u8D27" + totalOutOfStock);
        lines.add("\u603B\u9500\u552E \u00A5" + totalSalesRmb + " / " + totalSalesCount + "\u4EF6");
        for (StoreBranch branch : branches) {
            StoreBranchSummaryService.BranchSummary summary = StoreBranchSummaryService.summarize(level, branch);
            lines.add("#" + branch.id() + " " + branch.name()
                + " \u5BB9" + summary.containerCount()
                + " \u552E" + summary.readyOffers()
                + " \u672A" + summary.noPriceOffers()
                + " \u7F3A" + summary.outOfStockContainers());
            lines.add("  \u00A5" + summary.salesRmb()
                + " \u4EBA\u6C14" + summary.popularity()
                + " " + summary.tier());
            lines.add("  \u6863\u4F4D " + ShopUnlockEffects.tierName(summary.popularity())
                + "\uFF1A" + ShopUnlockEffects.currentEffectSummary(summary.popularity()));
            lines.add("  " + ShopUnlockEffects.nextTierPreview(summary.popularity()));
            // Shows a placeholder when no last sold item is recorded or its name is blank.
            lines.add("  \u6700\u8FD1 " + (summary.lastSoldItem() == null || summary.lastSoldItem().isBlank()
                ? "\u65E0"
                : summary.lastSoldItem() + " x" + summary.lastSoldCount()));
        }
        return lines;
    }

    public BlockPos pos() {
        return pos;
    }

    public boolean bound() {
        return bound;
    }

    public String ownerText() {
        return ownerText;
    }

    public String ownerName() {
        return ownerName;
    }

    /**
     * Balance as written by the server when opened through writeClientData; 0 when unbound.
     */
    public long totalWealth() {
        return totalWealth;
    }

    public List<String> overviewLines() {
        return overviewLines;
    }

    public String initialPage() {
        return initialPage;
    }

    public int branchLicensePermits() {
        return branchLicensePermits;
    }

    public long branchLicensePrice() {
        return branchLicensePrice;
    }

    public long nextHireCost() {
        return nextHireCost;
    }

    public List<String> staffLines() {
        return staffLines;
    }

    public List<String> productLines() {
        return productLines;
    }

    public List<String> restockLines() {
        return restockLines;
    }

    public List<String> storeLines() {
        return storeLines;
    }

    public String bakerLevelName() {
        return bakerLevelName;
    }

    public boolean bakerTitleVisible() {
        return bakerTitleVisible;
    }

    public int growthStarLevel() {
        return growthStarLevel;
    }

    public int growthCurrentLevel() {
        return growthCurrentLevel;
    }

    /**
     * Reflects the live value after the first praise sync; before that, it is the value from the
     * opening buffer.
     */
    public long growthPraiseValue() {
        return growthPraiseValue;
    }

    public long growthPraiseThreshold() {
        return growthPraiseThreshold;
    }

    public boolean shopOpen() {
        return shopOpen;
    }

    /**
     * Last synced popularity, clamped to 0..32767 by set; the initial value comes from the buffer.
     */
    public int popularity() {
        return popularityHolder[0];
    }

    private static String normalizeInitialPage(String raw) {
        if (raw == null || raw.isBlank()) {
            return "home";
        }
        String value = raw.trim().toLowerCase(Locale.ROOT);
        return switch (value) {
            case "home", "store", "shop", "spirit", "ranking", "staff" -> value;
            case "product", "products", "report" -> "product";
            case "restock", "todo", "prepare" -> "restock";
            default -> "home";
        };
    }

    /**
     * The owner's name if online, else the first 8 characters of the UUID string, which is its
     * first hex group.
     */
    private static String ownerDisplayName(ServerPlayer viewer, UUID ownerUuid) {
        ServerPlayer ownerPlayer = viewer.level().getServer().getPlayerList().getPlayer(ownerUuid);
        return ownerPlayer == null ? ownerUuid.toString().substring(0, 8) : ownerPlayer.getName().getString();
    }

    /**
     * The menu has no slots, so shift-clicking moves nothing.
     */
    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        return ItemStack.EMPTY;
    }

    /**
     * Validity rests only on the position: any value other than BlockPos.ZERO keeps the menu open.
     */
    @Override
    public boolean stillValid(Player player) {
        return !pos.equals(BlockPos.ZERO);
    }

    /**
     * Callback for forSellableContainers. It receives an immutable position, a block entity
     * already checked to be a Container, and that block entity's shop binding data.
     */
    @FunctionalInterface
    private interface ContainerConsumer {
        void accept(BlockPos cursor, BlockEntity be, ShopBindingData data);
    }

}
