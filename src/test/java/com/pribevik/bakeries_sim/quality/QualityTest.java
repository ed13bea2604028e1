/*
 * Tests bread quality on one shared Host. A shop is set up the way a player would do it, and its
 * rack stock is stamped with a quality, to check that an NPC sale's price and the baker EXP scale
 * with that quality. Other tests drive the quality refresher menu through container clicks, eat a
 * royal quality bagel, pick bread up from the ground, and sample the quality roll odds with an
 * admin command. The plain bagel item is looked up once in start and reused. owner both runs the
 * shop and issues the roll_quality commands.
 */
package com.pribevik.bakeries_sim.quality;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.baker.BakerLevelProvider;
import com.pribevik.bakeries_sim.economy.EconomyService;
import com.pribevik.bakeries_sim.menu.QualityRefresherMenu;
import com.pribevik.bakeries_sim.network.SetRackPricesPacket;
import com.pribevik.bakeries_sim.registry.ModBlocks;
import com.pribevik.bakeries_sim.registry.ModItems;
import com.renyigesai.bakeries.BakeriesMod;
import com.renyigesai.bakeries.common.init.BakeriesBlocks;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Bread quality: stamped on rack stock it scales NPC sale prices; the refresher, quality foods and rolls keep its rules. */
class QualityTest {
    private static Host host;
    private static ServerPlayer owner;
    /**
     * Resolved in start, once the host has loaded the bakeries mod, so every test can build plain
     * bagel stacks.
     */
    private static Item BAGEL;

    @BeforeAll
    static void start() {
        host = Host.start(BakeriesMod.class, BakeriesSimulation.class);
        // Level 4 so the owner can run the /bakersim phase2 commands.
        owner = host.join("QualOwner", 4);
        BAGEL = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("bakeries", "bagel"));
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    @Test
    void rackQualityMultipliesNpcSalePrice() {
        // A shop as a player opens it: permit screen, cash register, shop tag on a rack, stock, price ¥100.
        // (positions no other test class uses: the mod keeps cash register owners in static maps)
        owner.snapTo(-12.5, 64, -12.5, 0, 0);
        // The right-click is made while sneaking, aimed at the top face of the block below the
        // owner's feet, and it must open the permit screen used on the next lines.
        owner.setShiftKeyDown(true);
        owner.standinRightClickBlock(new BlockPos(-12, 63, -12), Direction.UP);
        // The shop is named and activated through the screen's text field and confirm button, as a
        // player would do it.
        Minecraft.getInstance().screen.standinType("Qual Bakery");
        Minecraft.getInstance().screen.standinClick("确认激活");
        host.tick(1);
        BlockPos cash = new BlockPos(-10, 64, -12), rackPos = new BlockPos(-14, 64, -12);
        // Flag 3 both updates neighbours and sends the block change to clients.
        host.overworld.setBlock(cash, BakeriesBlocks.CASH_REGISTER_COMPUTER.get().defaultBlockState(), 3);
        host.overworld.setBlock(rackPos, BakeriesBlocks.GLASS_BREAD_RACK.get().defaultBlockState(), 3);
        // The cash register is right-clicked and its menu closed at once; only the open itself is
        // needed.
        owner.standinRightClickBlock(cash, Direction.UP);
        owner.closeContainer();
        // The shop tag goes into the selected hotbar slot, so the next right-click on the rack is
        // made with it.
        owner.getInventory().setItem(owner.getInventory().getSelectedSlot(), new ItemStack(ModItems.SHOP_TAG.get()));
        owner.standinRightClickBlock(rackPos, Direction.UP);
        owner.setShiftKeyDown(false);
        // Puts 4 bagels into the rack, where they land in slot 0; the packet then gives slot 0 a
        // price of 100 and the other three slots 0.
        host.command(owner, "/bakersim phase2 rack_insert -14 64 -12 bakeries:bagel 4");
        ClientPacketDistributor.sendToServer(SetRackPricesPacket.of(rackPos, new long[] {100, 0, 0, 0}));
        host.tick(1);
        Container rack = (Container) host.overworld.getBlockEntity(rackPos);
        // The same sale command is used for both attempts, so only the quality stamp differs
        // between them.
        String sell = "/bakersim phase2 npc_force_sell QualOwner -14 64 -12 bakeries:bagel 1 100";

        long balance = EconomyService.getBalance(owner);
        int exp = BakerLevelProvider.getExp(owner);
        host.command(owner, sell); // a common bagel at ¥100 is over its complaint line (48): refused
        // The refused sale leaves both the balance and the rack's 4 bagels as they were.
        assertEquals(balance, EconomyService.getBalance(owner));
        assertEquals(4, rack.getItem(0).getCount());

        // Stamps rack slot 0 with quality 4, which reads back as ROYAL.
        host.command(owner, "/bakersim phase2 set_rack_quality -14 64 -12 0 4");
        assertEquals(BreadQuality.ROYAL, QualityService.of(rack.getItem(0)));
        host.command(owner, sell); // royal ×4: sells for 400, 400/50 = 8 baker exp
        assertEquals(balance + 400, EconomyService.getBalance(owner));
        // One bagel leaves the rack, 4 down to 3.
        assertEquals(3, rack.getItem(0).getCount());
        assertEquals(exp + 8, BakerLevelProvider.getExp(owner));

        // Rack slot 1 is empty, so stamping it only reports that and leaves the slot empty.
        List<String> empty = host.command(owner, "/bakersim phase2 set_rack_quality -14 64 -12 1 4");
        assertTrue(empty.toString().contains("该格没有物品"), empty.toString());
        assertTrue(rack.getItem(1).isEmpty());
    }

    @Test
    void refresherUpgradesPairsAtTheBakerLevelRateAndRefusesRoyalOrMixedPairs() {
        ServerPlayer p = host.join("QualRefiner", 4);
        p.snapTo(-10.5, 64, 10.5, 0, 0);
        BlockPos refresher = new BlockPos(-10, 64, 12);
        host.overworld.setBlock(refresher, ModBlocks.QUALITY_REFRESHER.get().defaultBlockState(), 3);
        // The refresher is placed and then opened by a right-click; the open menu must be the
        // refresher's for the clicks below.
        p.standinRightClickBlock(refresher, Direction.UP);
        AbstractContainerMenu menu = p.containerMenu;
        assertTrue(menu instanceof QualityRefresherMenu, String.valueOf(menu));

        // First round of 30 pairs at baker level 1, counted as the fine bagels in the inventory.
        int fineAtLevel1 = refine(p, menu, 30);
        // 40000 EXP is the amount the level 5 bound below relies on.
        host.command(p, "/bakersim phase2 baker_add_exp QualRefiner 40000");
        // The count is cumulative, so subtracting the first round leaves only the fine bagels from
        // the second.
        int fineAtLevel5 = refine(p, menu, 30) - fineAtLevel1;
        // Two rounds of 30 pairs give 60 results, so whatever the rolls, plain and fine bagels add
        // up to 60.
        assertEquals(60, count(p, BAGEL) + count(p, ModItems.Q_BAGEL_FINE.get())); // one result per pair
        // At 20% of 30 about 6 fine bagels are expected, and at 95% about 28.5; the bounds of 15
        // and 20 leave room for chance.
        assertTrue(fineAtLevel1 <= 15, "level 1 (20%): " + fineAtLevel1 + "/30");
        assertTrue(fineAtLevel5 >= 20, "level 5 (95%): " + fineAtLevel5 + "/30");

        // Royal is the top tier: nothing to take, nothing consumed. Mixed tiers: no result at all.
        put(p, menu, new ItemStack(ModItems.Q_BAGEL_ROYAL.get()), 0);
        put(p, menu, new ItemStack(ModItems.Q_BAGEL_ROYAL.get()), 1);
        // Clicking result slot 2 with royal bagels in both inputs picks nothing up, and slot 0
        // still holds its bagel.
        p.standinHandleContainerClick(menu.containerId, 2, 0, ClickType.PICKUP);
        assertTrue(menu.getCarried().isEmpty());
        assertEquals(1, menu.getSlot(0).getItem().getCount());
        // The shift-click takes the royal bagel out of slot 1, so a fine one can go there and make
        // a mixed pair.
        p.standinHandleContainerClick(menu.containerId, 1, 0, ClickType.QUICK_MOVE);
        put(p, menu, new ItemStack(ModItems.Q_BAGEL_FINE.get()), 1);
        assertTrue(menu.getSlot(2).getItem().isEmpty());
        p.closeContainer(); // inputs go back to the player
        // Both royal bagels end up with the player: the one shift-clicked out earlier and the one
        // left in slot 0 until the close.
        assertEquals(2, count(p, ModItems.Q_BAGEL_ROYAL.get()));
    }

    /** Puts n plain bagels in each input and shift-clicks the result until the inputs are used up. */
    private static int refine(ServerPlayer p, AbstractContainerMenu menu, int n) {
        put(p, menu, new ItemStack(BAGEL, n), 0);
        put(p, menu, new ItemStack(BAGEL, n), 1);
        // Each shift-click on the result takes one result and uses one item from each input; the
        // loop stops after n clicks or once slot 0 is empty.
        for (int i = 0; i < n && !menu.getSlot(0).getItem().isEmpty(); i++) {
            p.standinHandleContainerClick(menu.containerId, 2, 0, ClickType.QUICK_MOVE);
        }
        // Both inputs must be empty, so they were used up one for one.
        assertTrue(menu.getSlot(0).getItem().isEmpty() && menu.getSlot(1).getItem().isEmpty());
        return count(p, ModItems.Q_BAGEL_FINE.get());
    }

    /** Picks the stack up from inventory slot 20 (menu slot 14) and clicks it into a menu slot, as a player does. */
    private static void put(ServerPlayer p, AbstractContainerMenu menu, ItemStack stack, int menuSlot) {
        // Overwrites player inventory slot 20, which this menu shows as slot 14. The first click
        // picks the stack onto the cursor and the second drops it into menuSlot.
        p.getInventory().setItem(20, stack);
        p.standinHandleContainerClick(menu.containerId, 14, 0, ClickType.PICKUP);
        p.standinHandleContainerClick(menu.containerId, menuSlot, 0, ClickType.PICKUP);
    }

    private static int count(ServerPlayer p, Item item) {
        int n = 0;
        // Counts every slot the inventory reports, not only the main grid.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (p.getInventory().getItem(i).is(item)) n += p.getInventory().getItem(i).getCount();
        }
        return n;
    }

    @Test
    void qualityFoodKeepsItsTierAndRoyalGivesEffects() {
        ServerPlayer p = host.join("QualEater", 4);
        p.snapTo(10.5, 64, -10.5, 0, 0);
        int hand = p.getInventory().getSelectedSlot();
        p.getInventory().setItem(hand, new ItemStack(ModItems.Q_BAGEL_ROYAL.get(), 2));
        host.command(p, "/bakersim phase2 set_quality QualEater 1"); // a wrong stamp is put right on the next scan
        // Ten ticks give the scan time to run and put the royal stamp back.
        host.tick(10);
        assertEquals(BreadQuality.ROYAL, QualityService.of(p.getMainHandItem()));

        // Food level 6 leaves room under the cap of 20, so the bagel can be eaten and its gain
        // measured.
        p.getFoodData().setFoodLevel(6);
        p.standinRightClickAir();
        // 40 ticks to finish eating.
        host.tick(40);
        assertEquals(1, p.getMainHandItem().getCount());
        // Trace: 5 × (1 + 4 × 0.25) = 10, and 6 + 10 = 16.
        assertEquals(16, p.getFoodData().getFoodLevel()); // royal nutrition 5 × (1 + 4 × 0.25)
        assertTrue(p.hasEffect(MobEffects.STRENGTH) && p.hasEffect(MobEffects.SPEED));
        // Amplifier 1 is the second level of saturation.
        assertEquals(1, p.getEffect(MobEffects.SATURATION).getAmplifier());

        // With the hand emptied, set_quality has nothing to stamp and reports it.
        p.getInventory().setItem(hand, ItemStack.EMPTY);
        List<String> got = host.command(p, "/bakersim phase2 set_quality QualEater 4");
        assertTrue(got.toString().contains("主手没有物品"), got.toString());
    }

    @Test
    void breadPickedUpGetsRolled() {
        ServerPlayer p = host.join("QualPicker", 4);
        p.snapTo(10.5, 64, 10.5, 0, 0);
        p.getInventory().setItem(p.getInventory().getSelectedSlot(), ItemStack.EMPTY); // the login permit
        // The bagels drop at the player's own position, so they are picked up within the two
        // ticks.
        host.overworld.addFreshEntity(new ItemEntity(host.overworld, 10.5, 64, 10.5, new ItemStack(BAGEL, 5)));
        host.tick(2);
        assertEquals(5, p.getMainHandItem().getCount());
        // The picked-up stack must carry a rolled quality.
        assertTrue(QualityService.isRolled(p.getMainHandItem()));
    }

    @Test
    void rollQualityCapsTheTierByBakerLevel() {
        // At level 1 all 500 samples land in the first tier.
        assertEquals(List.of(500, 0, 0, 0, 0), rolls(1, 500));
        // Level n reaches tier n but not tier n + 1: level 2 rolls some of the second tier and
        // none of the third, and level 4 some of the fourth and none of the fifth.
        List<Integer> lv2 = rolls(2, 2000);
        assertTrue(lv2.get(1) > 0 && lv2.get(2) == 0, lv2.toString());
        List<Integer> lv4 = rolls(4, 2000);
        assertTrue(lv4.get(3) > 0 && lv4.get(4) == 0, lv4.toString());
        List<Integer> lv5 = rolls(5, 2000);
        assertTrue(lv5.get(4) > 0, lv5.toString());
        // All 2000 samples fall in one of the five tiers.
        assertEquals(2000, lv5.stream().mapToInt(Integer::intValue).sum());
    }

    private static List<Integer> rolls(int level, int samples) {
        String line = host.command(owner, "/bakersim phase2 roll_quality " + level + " " + samples).toString();
        // Reads the five tier counts in the order the pattern lists them; the first is the only
        // tier that level 1 rolls.
        Matcher m = Pattern.compile("普通=(\\d+) 良品=(\\d+) 优质=(\\d+) 珍品=(\\d+) 皇家级=(\\d+)").matcher(line);
        assertTrue(m.find(), line);
        // Regex groups 1 to 5 become list indexes 0 to 4.
        return List.of(1, 2, 3, 4, 5).stream().map(i -> Integer.parseInt(m.group(i))).toList();
    }
}

