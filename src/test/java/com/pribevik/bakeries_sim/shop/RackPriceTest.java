/*
 * Drives one shop's bread rack through stocking, pricing on the client screen and selling, all in
 * a single Host world. The setup claims a plot for RackOwner, places a cash register and a rack,
 * and binds the register. The three ordered tests share that world, its balances and the rack's
 * stock. Test 1 leaves the client logged in as the buyer, and test 2 relies on that. Test 2 ends
 * with the owner as the client, and test 3 sends its price packet as that owner, so the Order
 * annotations must be kept.
 */
package com.pribevik.bakeries_sim.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.client.screen.BakeriesRackScreen;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.economy.EconomyService;
import com.pribevik.bakeries_sim.menu.BakeriesRackMenu;
import com.pribevik.bakeries_sim.network.BuyRackSlotPacket;
import com.pribevik.bakeries_sim.network.SetRackPricesPacket;
import com.pribevik.bakeries_sim.registry.ModItems;
import com.renyigesai.bakeries.BakeriesMod;
import com.renyigesai.bakeries.common.init.BakeriesBlocks;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.Host;

/** The owner of a bound shop prices a bread rack through its screen; another player buys from it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RackPriceTest {
    /**
     * Both blocks sit one above the floor and a few blocks from the plot center (0, FLOOR_Y, 0)
     * that start gives to branch_create.
     */
    private static final BlockPos CASH = new BlockPos(-6, Host.FLOOR_Y + 1, 7);
    private static final BlockPos RACK = new BlockPos(2, Host.FLOOR_Y + 1, 2);
    /**
     * The server, its players and the looked-up items are shared by all tests and keep their state
     * from one test to the next.
     */
    private static Host host;
    private static ServerPlayer owner;
    private static ServerPlayer buyer;
    private static ServerPlayer admin;
    private static Item croissant;
    private static Item eggTart;

    @BeforeAll
    static void start() {
        host = Host.start(BakeriesMod.class, BakeriesSimulation.class);
        owner = host.join("RackOwner", 0);
        buyer = host.join("RackBuyer", 0);
        // Permission level 4 lets admin run the /bakersim commands that create the plot and set
        // balances; owner and buyer join at level 0.
        admin = host.join("RackAdmin", 4);
        croissant = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("bakeries", "croissant"));
        eggTart = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("bakeries", "egg_tart"));
        // The owner's plot and its cash register, bound by Shift+right-click.
        host.command(admin, "/bakersim phase2 branch_create RackOwner 0 " + Host.FLOOR_Y + " 0");
        // Flag 3 both updates neighbours and sends the change to clients.
        host.overworld.setBlock(CASH, BakeriesBlocks.CASH_REGISTER_COMPUTER.get().defaultBlockState(), 3);
        host.overworld.setBlock(RACK, BakeriesBlocks.BREAD_RACK.get().defaultBlockState(), 3);
        owner.getInventory().setSelectedSlot(5);
        // Binding the register also opens its menu, as ShopBindingTest shows, so the container is
        // closed before the tests start.
        shiftClick(owner, CASH);
        owner.closeContainer();
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    private static void shiftClick(ServerPlayer player, BlockPos pos) {
        // Shift is released right after the click, so later clicks by the same player count as
        // plain right-clicks.
        player.setShiftKeyDown(true);
        player.standinRightClickBlock(pos, Direction.UP);
        player.setShiftKeyDown(false);
    }

    private static ShopBindingData rackData() {
        // The attachment is read anew on every call, so an assertion made after a tick sees what
        // the server has stored by then.
        return host.overworld.getBlockEntity(RACK).getData(ModDataAttachments.SHOP_BINDING);
    }

    private static Container rack() {
        // The rack's block entity is also its item container; the tests read slot 0 for croissants
        // and slot 1 for egg tarts.
        return (Container) host.overworld.getBlockEntity(RACK);
    }

    /** Shift-click (quick move) of the player's stack of this item into the open rack menu. */
    private static void quickMoveIn(ServerPlayer player, Item item) {
        BakeriesRackMenu menu = (BakeriesRackMenu) player.containerMenu;
        // Menu slots 0 to rackSlots()-1 belong to the rack and the player's slots follow, so the
        // search starts at rackSlots(); only the first matching stack is moved.
        for (int i = menu.rackSlots(); i < menu.slots.size(); i++) {
            if (menu.getSlot(i).getItem().is(item)) {
                player.standinHandleContainerClick(menu.containerId, i, 0, ClickType.QUICK_MOVE);
                return;
            }
        }
        throw new AssertionError("no " + item + " in inventory");
    }

    /**
     * Adds up every inventory stack of the item, so split stacks are counted together; a player
     * with none gives 0.
     */
    private static int count(ServerPlayer player, Item item) {
        int n = 0;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(item)) n += player.getInventory().getItem(i).getCount();
        }
        return n;
    }

    @Test
    @Order(1)
    void ownerPricesRackOnScreenAndBuyerPaysThatPrice() {
        // Hang the shop tag, then stock the rack through its owner menu.
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SHOP_TAG.get()));
        shiftClick(owner, RACK);
        // The owner's message log is used as the failure text, so a refused tag shows why it was
        // refused.
        assertTrue(rackData().shopActive(), owner.standinLog().toString());
        assertEquals(owner.getUUID(), rackData().ownerUuid());
        assertTrue(owner.getMainHandItem().isEmpty(), "the tag is used up");
        owner.getInventory().add(new ItemStack(croissant, 5));
        owner.getInventory().add(new ItemStack(eggTart, 3));
        // A plain right-click by the owner opens the rack in owner mode, where the player's stacks
        // can be moved in.
        owner.standinRightClickBlock(RACK, Direction.UP);
        quickMoveIn(owner, croissant);
        quickMoveIn(owner, eggTart);
        owner.closeContainer();
        // The stacks moved in fill the rack from slot 0: first the 5 croissants, then the 3 egg
        // tarts.
        assertEquals(5, rack().getItem(0).getCount());
        assertEquals(3, rack().getItem(1).getCount());

        // Reopen: the owner's screen; click the first price plate, type 25, save.
        owner.standinRightClickBlock(RACK, Direction.UP);
        Minecraft mc = Minecraft.getInstance();
        BakeriesRackScreen screen = assertInstanceOf(BakeriesRackScreen.class, mc.screen);
        // These two lines center a 176 by 166 panel. On a 427 by 240 screen, left = (427 - 176) /
        // 2 = 125 and top = (240 - 166) / 2 = 37, and every click below is an offset from this
        // corner.
        int left = (screen.width - 176) / 2;
        int top = (screen.height - 166) / 2;
        mc.standinClick(left + 24, top + 50, 0);
        mc.standinType("25");
        mc.standinClick(left + 67, top + 50, 0);
        mc.standinType("12");
        // 176 - 58 + 10 is a point 10 pixels into an area that starts 58 pixels left of the
        // panel's right edge, at 62 + 8 pixels down.
        mc.standinClick(left + 176 - 58 + 10, top + 62 + 8, 0);
        // One tick lets the server handle the price packet before the attachment is read.
        host.tick(1);
        // There is one price per rack slot: the two typed ones, then 0 for the empty slots 2 and
        // 3.
        assertEquals(List.of(25L, 12L, 0L, 0L), List.of(rackData().slotPrice(0), rackData().slotPrice(1),
                rackData().slotPrice(2), rackData().slotPrice(3)), owner.standinLog().toString());
        owner.closeContainer();

        // The buyer (now the client's player) opens the rack and clicks the croissant's price plate.
        host.command(admin, "/bakersim economy set RackBuyer 100");
        long ownerBefore = EconomyService.getBalance(owner);
        // The single client leaves and rejoins as the buyer, so the next clicks and packets come
        // from the buyer; it is still the buyer when test 2 starts.
        mc.standinLeave();
        mc.standinJoin(buyer);
        buyer.standinRightClickBlock(RACK, Direction.UP);
        assertInstanceOf(BakeriesRackMenu.class, buyer.containerMenu);
        assertFalse(((BakeriesRackMenu) buyer.containerMenu).ownerMode());
        // This reuses the owner's panel corner, so the click lands on the first price plate: slot
        // 0, priced 25.
        mc.standinClick(left + 24, top + 50, 0);
        host.tick(1);

        // Trace for one croissant at 25: the buyer goes from 100 to 75 and the owner gains 25.
        // Rack slot 0 drops from 5 to 4, and the totals record one sale worth 25.
        assertEquals(75, EconomyService.getBalance(buyer), buyer.standinLog().toString());
        assertEquals(ownerBefore + 25, EconomyService.getBalance(owner));
        assertEquals(4, rack().getItem(0).getCount());
        assertEquals(1, count(buyer, croissant));
        assertEquals(1, rackData().totalSalesCount());
        assertEquals(25, rackData().totalSalesRmb());
        buyer.closeContainer();
    }

    @Test
    @Order(2)
    void pricesOnlyByOwnerWithinBoundsAndBuyingNeedsMoney() {
        // The client is the buyer now: its price packet is refused.
        ClientPacketDistributor.sendToServer(new SetRackPricesPacket(RACK, 1, 1, 1, 1));
        host.tick(1);
        assertEquals(25, rackData().slotPrice(0));
        assertEquals(12, rackData().slotPrice(1));

        // Not enough money: nothing moves.
        host.command(admin, "/bakersim economy set RackBuyer 20");
        // Read before the buyer's failed purchase and before the owner's own attempt below; the
        // owner's balance must be unchanged through both.
        long ownerBefore = EconomyService.getBalance(owner);
        ClientPacketDistributor.sendToServer(new BuyRackSlotPacket(RACK, 0));
        host.tick(1);
        assertEquals(20, EconomyService.getBalance(buyer));
        assertEquals(ownerBefore, EconomyService.getBalance(owner));
        assertEquals(4, rack().getItem(0).getCount());
        // An empty, unpriced slot can't be bought.
        ClientPacketDistributor.sendToServer(new BuyRackSlotPacket(RACK, 2));
        host.tick(1);
        assertEquals(20, EconomyService.getBalance(buyer));

        // The owner: prices are clamped to 0..9999 and empty slots keep no price; the owner can't buy.
        Minecraft.getInstance().standinLeave();
        Minecraft.getInstance().standinJoin(owner);
        ClientPacketDistributor.sendToServer(new SetRackPricesPacket(RACK, 50_000, -5, 7, 7));
        host.tick(1);
        // Trace: 50_000 is cut to 9999, and -5 for the egg tarts in slot 1 is raised to 0. The 7s
        // for the empty slots 2 and 3 become 0.
        assertEquals(List.of(9999L, 0L, 0L, 0L), List.of(rackData().slotPrice(0), rackData().slotPrice(1),
                rackData().slotPrice(2), rackData().slotPrice(3)));
        // Slot 0 is set to 30, the price test 3 relies on. The buy packet after it comes from the
        // owner and must change neither balance nor stock.
        ClientPacketDistributor.sendToServer(new SetRackPricesPacket(RACK, 30, 0, 0, 0));
        ClientPacketDistributor.sendToServer(new BuyRackSlotPacket(RACK, 0));
        host.tick(1);
        assertEquals(ownerBefore, EconomyService.getBalance(owner));
        assertEquals(4, rack().getItem(0).getCount());
    }

    @Test
    @Order(3)
    void customerPaysRackPriceButRefusesGouging() {
        // The balance before both NPC orders; after the refused second order it must still be
        // ownerBefore + 60.
        long ownerBefore = EconomyService.getBalance(owner);
        // Slot 0 is priced 30: an NPC order for 2 croissants pays the rack price, not the order's.
        host.command(admin, "/bakersim phase2 npc_force_sell RackOwner 2 " + (Host.FLOOR_Y + 1) + " 2 bakeries:croissant 2 5");
        // 2 croissants at 30 each pay the owner 60, and slot 0 drops from 4 to 2. Both are checked
        // straight after the command, with no tick in between.
        assertEquals(ownerBefore + 60, EconomyService.getBalance(owner));
        assertEquals(2, rack().getItem(0).getCount());

        // Above the complaint line (3 x 30 for croissants) the customer refuses and complains.
        ClientPacketDistributor.sendToServer(new SetRackPricesPacket(RACK, 91, 0, 0, 0));
        host.tick(1);
        // Popularity and log length are read before the refused order, so the checks below see
        // only that order's effect.
        long popularity = rackData().handshakePopularityBonus();
        int seen = owner.standinLog().size();
        host.command(admin, "/bakersim phase2 npc_force_sell RackOwner 2 " + (Host.FLOOR_Y + 1) + " 2 bakeries:croissant 1 5");
        assertEquals(ownerBefore + 60, EconomyService.getBalance(owner));
        assertEquals(2, rack().getItem(0).getCount());
        // The refusal costs 5 popularity points, while the balance and the 2 croissants stay as
        // they were.
        assertEquals(popularity - 5, rackData().handshakePopularityBonus());
        assertTrue(owner.standinLog().subList(seen, owner.standinLog().size()).stream().anyMatch(l -> l.contains("顾客投诉")));
    }
}
