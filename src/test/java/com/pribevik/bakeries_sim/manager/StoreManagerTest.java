/*
 * Tests store managers hired at a cash register: hiring costs and limits, the manager moving bread
 * from its bag onto the rack, automatic pricing, resting, and removal with the branch.
 * ownerWithShop logs a player in, makes it the client half's player, then builds a bound register
 * and a tagged rack in that player's plot by command. Client screens are driven either by clicking
 * drawn labels or by sending the payloads those screens send, each followed by one tick for the
 * server to handle it. The manager's state is read from the STORE_MANAGER attachment on the owner.
 */
package com.pribevik.bakeries_sim.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.economy.EconomyService;
import com.pribevik.bakeries_sim.manager.data.ManagerEntry;
import com.pribevik.bakeries_sim.manager.entity.StoreManagerEntity;
import com.pribevik.bakeries_sim.manager.network.HireManagerPacket;
import com.pribevik.bakeries_sim.manager.network.OpenManagerBagPacket;
import com.pribevik.bakeries_sim.manager.network.ToggleManagerAutoPacket;
import com.pribevik.bakeries_sim.manager.network.ToggleManagerRestingPacket;
import com.pribevik.bakeries_sim.shop.ShopBindingData;
import com.pribevik.bakeries_sim.shop.branch.StoreBranchSavedData;
import com.renyigesai.bakeries.BakeriesMod;
import com.renyigesai.bakeries.common.init.BakeriesBlocks;
import com.renyigesai.bakeries.common.init.BakeriesItems;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

/** A store manager hired at the cash register stocks the shop's racks from its bag and prices them. */
class StoreManagerTest {
    private static Host host;
    /**
     * Expected auto prices: round(16 × 0.7) = round(11.2) = 11, and round(30 × 0.7) = 21.
     */
    private static final long BAGEL_AUTO_PRICE = Math.round(16 * 0.7);      // 70% of bagel's suggested max
    private static final long CROISSANT_AUTO_PRICE = Math.round(30 * 0.7);  // 70% of croissant's suggested max

    @BeforeAll
    static void start() {
        host = Host.start(BakeriesMod.class, BakeriesSimulation.class);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /**
     * Formats a position as the three space-separated coordinates the commands take.
     */
    private static String at(BlockPos p) {
        return p.getX() + " " + p.getY() + " " + p.getZ();
    }

    /** The player logs in (and plays on the client half) with a tagged rack in its own plot and a bound cash register. */
    private static ServerPlayer ownerWithShop(String name, BlockPos rack) {
        ServerPlayer owner = host.join(name, 4);
        // The client half leaves the previous player's session and joins as this owner, so screens
        // and payloads later in the test act for the new owner.
        Minecraft.getInstance().standinLeave();
        Minecraft.getInstance().standinJoin(owner);
        // Places the register 4 blocks north of the rack and creates the branch at the rack's
        // coordinates, then binds both to the owner. No bread is inserted here.
        host.overworld.setBlock(rack.offset(0, 0, -4), BakeriesBlocks.CASH_REGISTER_COMPUTER.get().defaultBlockState(), 3);
        host.overworld.setBlock(rack, BakeriesBlocks.BREAD_RACK.get().defaultBlockState(), 3);
        host.command(owner, "/bakersim phase2 branch_create " + name + " " + at(rack));
        host.command(owner, "/bakersim phase2 bind_cash_register " + at(rack.offset(0, 0, -4)) + " " + name);
        host.command(owner, "/bakersim phase2 force_bind_rack " + at(rack) + " " + name);
        return owner;
    }

    private static int branchId(ServerPlayer owner, BlockPos rack) {
        // Returns the id of the owner's branch whose area contains the rack, and throws if none
        // does.
        return StoreBranchSavedData.get(host.overworld).findContaining(owner.getUUID(), host.overworld.dimension(), rack).orElseThrow().id();
    }

    private static List<StoreManagerEntity> managersOf(ServerPlayer owner) {
        // Finds managers within 40 blocks of (0, 64, 0) whose owner UUID matches this player. Each
        // test's rack lies 12 blocks out on x and z, well inside that box.
        return host.overworld.getEntitiesOfClass(StoreManagerEntity.class, new AABB(new BlockPos(0, 64, 0)).inflate(40),
                m -> m.ownerUuid().map(owner.getUUID()::equals).orElse(false));
    }

    private static ManagerEntry entry(ServerPlayer owner) {
        // Returns the first manager entry of the owner; each owner in these tests hires at most
        // one.
        return owner.getData(ModDataAttachments.STORE_MANAGER.get()).managers().get(0);
    }

    /** The client half sends a payload as the manager screens do. */
    private static void send(CustomPacketPayload payload) {
        ClientPacketDistributor.sendToServer(payload);
        host.tick(1);
    }

    /** Clicks a label the current screen draws (the manager screens draw their toggles and buttons). */
    private static void clickLabel(String label) {
        Minecraft mc = Minecraft.getInstance();
        // Draws the current screen and clicks 2 pixels inside the first entry whose text contains
        // the label, then ticks once. If no entry matches, it fails naming the screen.
        for (GuiGraphicsExtractor.Entry e : mc.standinDrawScreen(0, 0).standinEntries()) {
            if (e.plain().contains(label)) {
                mc.standinClick(e.x() + 2, e.y() + 2, 0);
                host.tick(1);
                return;
            }
        }
        throw new AssertionError("no " + label + " on " + mc.screen);
    }

    /** In the open manager bag, shift-clicks the first hotbar slot into the bag. */
    private static void shiftClickHotbarIntoBag(ServerPlayer owner) {
        // QUICK_MOVE with button 0 is a shift-click. The bag is closed afterwards.
        owner.standinHandleContainerClick(owner.containerMenu.containerId, 135, 0, ClickType.QUICK_MOVE);
        owner.closeContainer();
    }

    @Test
    void hiredManagerStocksAndPricesTheRack() {
        BlockPos rack = new BlockPos(12, 64, -12);
        ServerPlayer owner = ownerWithShop("MgrOwner", rack);
        host.command(owner, "/bakersim economy add MgrOwner 12000");
        owner.snapTo(15.5, 64, -9.5, 0, 0);
        // 12000 minus the 10000 hiring fee leaves 2000. The hire button on the staff page spawns
        // one manager tied to the branch that holds the rack.
        host.command(owner, "/bakersim phase2 open_cash_register_page " + at(rack.offset(0, 0, -4)) + " staff");
        assertTrue(Minecraft.getInstance().screen.standinClick("雇佣店长"));
        host.tick(1);
        List<StoreManagerEntity> managers = managersOf(owner);
        assertEquals(1, managers.size());
        assertEquals(branchId(owner, rack), managers.get(0).branchId());
        assertEquals(2000, EconomyService.getBalance(owner));

        Minecraft.getInstance().setScreen(null);
        // The screen is cleared and the owner holds 5 bagels in hotbar slot 0. Through the
        // manager's screen the owner turns on automatic pricing, then opens the bag from the same
        // screen and moves the bagels into bag slot 0.
        owner.getInventory().setItem(0, new ItemStack(BakeriesItems.BREADS.get("bagel").get(), 5));
        owner.standinRightClickEntity(managers.get(0));
        clickLabel("自动定价");
        owner.standinRightClickEntity(managers.get(0));
        clickLabel("背包");
        shiftClickHotbarIntoBag(owner);
        assertEquals(5, entry(owner).inventory().get(0).getCount());

        // After 200 ticks the manager has moved all 5 bagels into rack slot 0, emptied its bag
        // slot, set the slot price to 11 and gained 1 manager experience.
        host.tick(200);
        Container shelf = (Container) host.overworld.getBlockEntity(rack);
        ShopBindingData data = host.overworld.getBlockEntity(rack).getData(ModDataAttachments.SHOP_BINDING);
        assertEquals(5, shelf.getItem(0).getCount());
        assertTrue(entry(owner).inventory().get(0).isEmpty());
        assertEquals(BAGEL_AUTO_PRICE, data.slotPrice(0));
        assertEquals(1, entry(owner).managerExp());
    }

    @Test
    void hireNeedsOwnPlotAndTenThousandAndOnlyOncePerShop() {
        BlockPos rack = new BlockPos(-12, 64, 12);
        ServerPlayer owner = ownerWithShop("MgrPoor", rack);
        host.command(owner, "/bakersim economy set MgrPoor 12000");

        // Two hires are refused: one while standing outside the plot, and one with 9999, which is
        // one short of the 10000 fee. Neither charges the owner nor spawns a manager.
        send(HireManagerPacket.of());                               // standing at the spawn, outside the plot
        owner.snapTo(-9.5, 64, 14.5, 0, 0);
        host.command(owner, "/bakersim economy set MgrPoor 9999");
        send(HireManagerPacket.of());                               // one short
        assertEquals(9999, EconomyService.getBalance(owner));
        assertEquals(0, managersOf(owner).size());

        host.command(owner, "/bakersim economy set MgrPoor 20000");
        // From 20000 the first hire costs 10000. The second is refused because the shop already
        // has a manager, leaving a balance of 10000, one entity and one entry.
        send(HireManagerPacket.of());
        send(HireManagerPacket.of());                               // the shop has one already
        assertEquals(10000, EconomyService.getBalance(owner));
        assertEquals(1, managersOf(owner).size());
        assertEquals(1, owner.getData(ModDataAttachments.STORE_MANAGER.get()).size());
    }

    @Test
    void hiredManagerIsListedUntilItsBranchIsRemoved() {
        BlockPos rack = new BlockPos(12, 64, 12);
        ServerPlayer owner = ownerWithShop("MgrListed", rack);
        host.command(owner, "/bakersim economy set MgrListed 10000");
        owner.snapTo(14.5, 64, 14.5, 0, 0);
        send(HireManagerPacket.of());
        int branch = branchId(owner, rack);
        // The staff page lists the manager at level 1 with its branch id and status. The branches
        // list shows the manager without the 指派 text.
        List<String> got = host.command(owner, "/bakersim phase2 open_cash_register_page " + at(rack.offset(0, 0, -4)) + " staff");
        assertTrue(got.contains("  | 1. 店长 Lv1 " + branch + "号店 在岗"), got.toString());
        got = host.command(owner, "/bakersim branches");
        assertTrue(got.toString().contains("店长 Lv1") && !got.toString().contains("指派"), got.toString());
        // Removing the branch with confirm reports one manager unassigned and drops the owner's
        // manager entry.
        got = host.command(owner, "/bakersim phase2 branch_remove MgrListed " + branch + " confirm");
        assertTrue(got.toString().contains("unassigned=1"), got.toString());
        assertEquals(0, owner.getData(ModDataAttachments.STORE_MANAGER.get()).size());
    }

    @Test
    void autoPriceKeepsSetPricesAndARestingManagerDoesNoWork() {
        BlockPos rack = new BlockPos(-12, 64, -12);
        ServerPlayer owner = ownerWithShop("MgrRest", rack);
        // Slot 0 holds bagels priced at 30 and slot 1 holds croissants with no price, so bagels
        // moved in from the bag go to slot 2.
        host.command(owner, "/bakersim phase2 rack_insert " + at(rack) + " bakeries:bagel 2");
        host.command(owner, "/bakersim phase2 rack_insert " + at(rack) + " bakeries:croissant 2");
        host.command(owner, "/bakersim phase2 shop_set_price " + at(rack) + " 0 30");
        host.command(owner, "/bakersim economy set MgrRest 10000");
        owner.snapTo(-9.5, 64, -9.5, 0, 0);
        send(HireManagerPacket.of());
        int branch = branchId(owner, rack);
        send(new ToggleManagerAutoPacket(branch, 1, true));         // auto price on
        send(new ToggleManagerAutoPacket(branch, 0, false));        // auto stock off
        owner.getInventory().setItem(0, new ItemStack(BakeriesItems.BREADS.get("bagel").get(), 3));
        // Three bagels are moved into the bag by opening it through its payload and shift-clicking
        // the hotbar.
        send(new OpenManagerBagPacket(branch));
        shiftClickHotbarIntoBag(owner);

        host.tick(100);
        Container shelf = (Container) host.overworld.getBlockEntity(rack);
        ShopBindingData data = host.overworld.getBlockEntity(rack).getData(ModDataAttachments.SHOP_BINDING);
        // Auto pricing keeps the set price of 30 in slot 0 and fills only the unpriced slot 1 with
        // 21. With auto stocking off, slot 2 stays empty.
        assertEquals(30, data.slotPrice(0));
        assertEquals(CROISSANT_AUTO_PRICE, data.slotPrice(1));
        assertTrue(shelf.getItem(2).isEmpty());

        managersOf(owner).get(0).snapTo(-11.5, 64, 20.5, 0, 0);    // walked 32 blocks off the shop's centre
        // Resting is turned on and auto stocking turned back on. After 100 ticks the manager
        // entity is gone, nothing has been stocked and the bag still holds 3 bagels.
        send(new ToggleManagerRestingPacket(branch, true));
        send(new ToggleManagerAutoPacket(branch, 0, true));
        host.tick(100);
        assertEquals(0, managersOf(owner).size());
        assertTrue(shelf.getItem(2).isEmpty());
        assertEquals(3, entry(owner).inventory().get(0).getCount());

        send(new ToggleManagerRestingPacket(-1, false));            // "开工" wakes every resting manager
        // After 200 ticks the manager is back in the world and has moved the 3 bagels into slot 2,
        // emptying the bag.
        host.tick(200);
        assertEquals(1, managersOf(owner).size());
        assertEquals(3, shelf.getItem(2).getCount());
        assertTrue(entry(owner).inventory().get(0).isEmpty());
    }
}
