/*
 * Drives the customer loop end to end on one Host shared by all four tests. openShop builds a plot
 * with a bound cash register and a stocked, priced rack through bakersim phase2 commands, and
 * placeStation puts the customer station down by right-click. Each test then opens the station,
 * spawns customers or waits for them, and checks stock, balances and sales totals. Each test uses
 * its own owner name and its own rack position. The Host is started before the first test and
 * stopped after the last.
 */
package com.pribevik.bakeries_sim.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.block.station.StationBlockEntity;
import com.pribevik.bakeries_sim.customer.station.CustomerStationSavedData;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.economy.EconomyService;
import com.pribevik.bakeries_sim.registry.ModItems;
import com.pribevik.bakeries_sim.shop.ShopBindingData;
import com.renyigesai.bakeries.BakeriesMod;
import com.renyigesai.bakeries.common.init.BakeriesBlocks;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Customers come out of the owner's open station, walk to the priced rack, buy bread and pay the owner. */
class CustomerBuyTest {
    private static Host host;

    @BeforeAll
    static void start() {
        host = Host.start(BakeriesMod.class, BakeriesSimulation.class);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /**
     * Formats a position as the three space-separated coordinates the commands take, e.g. (-13,
     * 64, 11) becomes "-13 64 11".
     */
    private static String at(BlockPos p) {
        return p.getX() + " " + p.getY() + " " + p.getZ();
    }

    /** A shop plot around the rack with a bound cash register and a tagged rack: 2 bagels (slot 0) and 2 croissants (slot 1). */
    private static void openShop(ServerPlayer owner, BlockPos rack, long bagelPrice, long croissantPrice) {
        // The register goes four blocks north of the rack (z − 4) and the branch is created at the
        // rack's coordinates. Flag 3 on setBlock updates neighbours and sends the change to
        // clients. Bagels land in slot 0 and croissants in slot 1 because they are inserted in
        // that order. A price of 0 skips shop_set_price and leaves that slot unpriced.
        String name = owner.getName().getString();
        host.overworld.setBlock(rack.offset(0, 0, -4), BakeriesBlocks.CASH_REGISTER_COMPUTER.get().defaultBlockState(), 3);
        host.overworld.setBlock(rack, BakeriesBlocks.BREAD_RACK.get().defaultBlockState(), 3);
        host.command(owner, "/bakersim phase2 branch_create " + name + " " + at(rack));
        host.command(owner, "/bakersim phase2 bind_cash_register " + at(rack.offset(0, 0, -4)) + " " + name);
        host.command(owner, "/bakersim phase2 force_bind_rack " + at(rack) + " " + name);
        host.command(owner, "/bakersim phase2 rack_insert " + at(rack) + " bakeries:bagel 2");
        host.command(owner, "/bakersim phase2 rack_insert " + at(rack) + " bakeries:croissant 2");
        if (bagelPrice > 0) host.command(owner, "/bakersim phase2 shop_set_price " + at(rack) + " 0 " + bagelPrice);
        if (croissantPrice > 0) host.command(owner, "/bakersim phase2 shop_set_price " + at(rack) + " 1 " + croissantPrice);
    }

    /** The owner places the station item on the floor (right-click) and returns whether the block stayed. */
    private static boolean placeStation(ServerPlayer player, BlockPos pos) {
        // The player right-clicks the top face of the block below pos, so the station would land
        // on pos itself. The hand count then tells placement from refusal: a placed station used
        // the single item (0 left), while a refused one leaves it (1). The hand is emptied
        // afterwards so the player's later clicks are made with an empty hand.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CUSTOMER_STATION.get()));
        player.standinRightClickBlock(pos.below(), Direction.UP);
        boolean placed = host.overworld.getBlockState(pos).is(com.pribevik.bakeries_sim.registry.ModBlocks.CUSTOMER_STATION.get());
        assertEquals(placed ? 0 : 1, player.getMainHandItem().getCount()); // a refused one stays in hand, no extra
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return placed;
    }

    private static int stock(BlockPos rack) {
        // Sums the item count over every slot of the rack's container, whatever the item. A fresh
        // rack from openShop holds 4.
        Container c = (Container) host.overworld.getBlockEntity(rack);
        int n = 0;
        for (int i = 0; i < c.getContainerSize(); i++) n += c.getItem(i).getCount();
        return n;
    }

    private static ShopBindingData shop(BlockPos rack) {
        // Reads the shop binding attached to the rack's block entity, which carries the sales
        // count and RMB sales total checked by the tests.
        return host.overworld.getBlockEntity(rack).getData(ModDataAttachments.SHOP_BINDING);
    }

    private static List<CustomerEntity> customersOf(BlockPos rack) {
        // Finds customers within 40 blocks of the rack whose rackPos is this rack, so customers of
        // other tests' shops are not counted.
        return host.overworld.getEntitiesOfClass(CustomerEntity.class, new AABB(rack).inflate(40), c -> rack.equals(c.rackPos()));
    }

    @Test
    void customerWalksInFromTheStationAndBuys() {
        ServerPlayer owner = host.join("CustShop", 4);
        BlockPos rack = new BlockPos(-13, 64, 11);
        openShop(owner, rack, 15, 15);
        assertTrue(placeStation(owner, rack.offset(0, 0, 6)));
        // This second right-click is made by the owner on the placed station.
        owner.standinRightClickBlock(rack.offset(0, 0, 6), Direction.UP);   // open for business
        owner.snapTo(-10.5, 64, 13.5, 0, 0);
        long balance = EconomyService.getBalance(owner);
        int stock = stock(rack);

        // Ticks in steps of 20 until the first sale is recorded or 1200 ticks pass, which is at
        // most 60 steps. More than one customer may buy before the loop checks again, so the
        // checks below scale with sold.
        for (int t = 0; t < 1200 && shop(rack).totalSalesCount() == 0; t += 20) host.tick(20);

        long sold = shop(rack).totalSalesCount();
        assertTrue(sold >= 1, "no customer bought anything");
        assertFalse(customersOf(rack).isEmpty());
        // Each sale takes one item and pays 15, the price set on both slots. For example, two
        // sales leave 4 − 2 = 2 items and add 30 both to the owner's balance and to the RMB sales
        // total.
        assertEquals(stock - sold, stock(rack));
        assertEquals(balance + 15 * sold, EconomyService.getBalance(owner));
        assertEquals(15 * sold, shop(rack).totalSalesRmb());
    }

    @Test
    void customersOnlyComeThroughTheOwnersOpenStation() {
        ServerPlayer owner = host.join("CustGate", 4);
        BlockPos rack = new BlockPos(12, 64, 12);
        BlockPos station = rack.offset(0, 0, 6);
        openShop(owner, rack, 15, 15);

        // The spawn command is refused before any station exists. After placement it is refused
        // again while the station is still closed, and no customer appears.
        List<String> got = host.command(owner, "/bakersim phase2 npc_spawn_once " + at(rack));
        assertTrue(got.toString().contains("未放置车站"), got.toString());
        assertTrue(placeStation(owner, station));
        got = host.command(owner, "/bakersim phase2 npc_spawn_once " + at(rack));
        assertTrue(got.toString().contains("打烊"), got.toString());
        assertEquals(0, customersOf(rack).size());

        owner.standinRightClickBlock(station, Direction.UP);
        assertTrue(((StationBlockEntity) host.overworld.getBlockEntity(station)).isShopOpen());
        assertTrue(host.draw(station)); // through its GeckoLib renderer, which finds the model's files
        host.command(owner, "/bakersim phase2 npc_spawn_once " + at(rack));
        // Once the owner's station is open, one spawn gives exactly one customer, tied to the
        // owner's UUID and to this station's position.
        List<CustomerEntity> customers = customersOf(rack);
        assertEquals(1, customers.size());
        assertEquals(owner.getUUID(), customers.get(0).ownerUuid());
        assertEquals(station, customers.get(0).getStationPos());

        CustomerEntity customer = customers.get(0);   // the owner hits his own customer: three warnings, one per hit
        assertTrue(owner.standinAttack(customer));
        assertEquals("哎呀，别打我呀！", customer.feedbackText());
        // Hits 2 to 4 each come 12 ticks after the one before, and the customer must still be
        // alive before each. One tick after the fourth hit it is removed, and the next spawn is
        // refused while the owner is under penalty.
        for (int hit = 2; hit <= 4; hit++) {
            assertTrue(customer.isAlive(), "left after hit " + (hit - 1));
            host.tick(12);
            owner.standinAttack(customer);
        }
        host.tick(1);
        assertTrue(customer.isRemoved(), "stays after the 4th hit");
        got = host.command(owner, "/bakersim phase2 npc_spawn_once " + at(rack));
        assertTrue(got.toString().contains("店主处罚中"), got.toString());
    }

    @Test
    void saleIsRefusedForUnpricedSlotsAnotherOwnerAndShortStock() {
        ServerPlayer owner = host.join("CustSell", 4);
        ServerPlayer other = host.join("CustOther", 4);
        BlockPos rack = new BlockPos(12, 64, -12);
        openShop(owner, rack, 15, 0);   // croissants (slot 1) left unpriced
        String sell = "/bakersim phase2 npc_force_sell ";
        long balance = EconomyService.getBalance(owner);
        long otherBalance = EconomyService.getBalance(other);

        // Three sales that must all fail: a croissant from the unpriced slot 1, a bagel sold in
        // the name of CustOther, who is not the rack's bound owner, and 3 bagels when slot 0 holds
        // only 2. Stock stays at 4, neither balance moves and no sale is counted.
        host.command(owner, sell + "CustSell " + at(rack) + " bakeries:croissant 1 20");
        host.command(owner, sell + "CustOther " + at(rack) + " bakeries:bagel 1 15");
        host.command(owner, sell + "CustSell " + at(rack) + " bakeries:bagel 3 15");
        assertEquals(4, stock(rack));
        assertEquals(balance, EconomyService.getBalance(owner));
        assertEquals(otherBalance, EconomyService.getBalance(other));
        assertEquals(0, shop(rack).totalSalesCount());

        // The owner selling both bagels at 15 succeeds: stock drops from 4 to 2 and the balance
        // rises by 2 × 15 = 30.
        host.command(owner, sell + "CustSell " + at(rack) + " bakeries:bagel 2 15");
        assertEquals(2, stock(rack));
        assertEquals(balance + 30, EconomyService.getBalance(owner));
    }

    @Test
    void stationMustBeInOwnPlotOnePerOwnerAndItsRemovalSendsCustomersAway() {
        ServerPlayer owner = host.join("CustSite", 4);
        ServerPlayer stranger = host.join("CustStranger", 4);
        BlockPos rack = new BlockPos(-12, 64, -12);
        BlockPos station = rack.offset(0, 0, 6);
        openShop(owner, rack, 15, 15);
        // Saved station records, looked up by owner UUID after each placement or removal.
        CustomerStationSavedData stations = CustomerStationSavedData.get(host.overworld);

        assertFalse(placeStation(owner, new BlockPos(0, 64, 0)));   // outside every plot
        assertTrue(owner.standinLog().toString().contains("车站必须放置在自己已激活的店铺地皮内"));
        assertTrue(stations.findByOwner(owner.getUUID()).isEmpty());
        assertTrue(placeStation(owner, station));
        assertFalse(placeStation(owner, rack.offset(3, 0, 0)));               // a second one
        // The refused second placement leaves the first station as the owner's record.
        assertEquals(station, stations.findByOwner(owner.getUUID()).orElseThrow().pos());

        // A right-click by another player does not open the station; the owner's own click that
        // follows does.
        stranger.standinRightClickBlock(station, Direction.UP);
        assertFalse(((StationBlockEntity) host.overworld.getBlockEntity(station)).isShopOpen());
        owner.standinRightClickBlock(station, Direction.UP);
        host.command(owner, "/bakersim phase2 npc_spawn_once " + at(rack));
        assertEquals(1, customersOf(rack).size());
        CustomerEntity customer = customersOf(rack).get(0);
        // The stranger's attack is refused with a message in the stranger's log and deals no
        // damage, so the customer keeps full health.
        assertFalse(stranger.standinAttack(customer));
        assertTrue(stranger.standinLog().toString().contains("不能攻击别人店里的顾客"));
        assertEquals(customer.getMaxHealth(), customer.getHealth());

        // The owner breaks the station with a left-click. Two ticks later its record is gone and
        // the customers tied to this rack have left.
        owner.standinLeftClickBlock(station, Direction.UP);
        host.tick(2);
        assertTrue(stations.findByOwner(owner.getUUID()).isEmpty());
        assertEquals(0, customersOf(rack).size());
    }
}
