/*
 * Checks the RMB balance rules, baker experience and levels, and the baking insight sold at the
 * cash register. All tests share one Host and one operator, EcoBaker, whose balance and inventory
 * carry over between tests, so each test sets the balance it needs by command before acting.
 * Purchases and prices go through the payloads the client sends, each followed by one tick for the
 * server to handle it. Levels and the daily experience cap are read back through
 * BakerLevelProvider and command replies.
 */
package com.pribevik.bakeries_sim.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.baker.BakerLevelProvider;
import com.pribevik.bakeries_sim.config.BakeriesSimConfig;
import com.pribevik.bakeries_sim.network.BuyBakingInsightPacket;
import com.pribevik.bakeries_sim.network.SetRackPricesPacket;
import com.pribevik.bakeries_sim.registry.ModItems;
import com.renyigesai.bakeries.BakeriesMod;
import com.renyigesai.bakeries.common.init.BakeriesBlocks;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

/** RMB balance rules, baker experience and levels, and the baking insight bought at the cash register. */
class EconomyRulesTest {
    private static Host host;
    private static ServerPlayer eco;

    @BeforeAll
    static void start() {
        host = Host.start(BakeriesMod.class, BakeriesSimulation.class);
        eco = host.join("EcoBaker", 4);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    private static void buyInsight() {
        // Sends the purchase payload with the position (3, 64, 3) and ticks once so the server
        // handles it. It then closes the player's open container, so the next step starts with no
        // menu open.
        ClientPacketDistributor.sendToServer(BuyBakingInsightPacket.of(new BlockPos(3, 64, 3)));
        host.tick(1);
        eco.closeContainer();
    }

    @Test
    void insightBoughtAtTheCashRegisterGivesBakerExp() {
        // From 150 the purchase leaves 50, so the insight costs 100. The next test's balance of 99
        // is one short of that.
        host.command(eco, "/bakersim economy set EcoBaker 150");
        int exp = BakerLevelProvider.getExp(eco);
        buyInsight();
        assertEquals(50, EconomyService.getBalance(eco));
        assertEquals(1, count(ModItems.BAKING_INSIGHT.get()));

        // Selects the hotbar slot (0 to 8) that holds the insight, so the right-click in the air
        // uses it. The item is consumed and adds 10 baker experience.
        for (int i = 0; i < 9; i++) {
            if (eco.getInventory().getItem(i).is(ModItems.BAKING_INSIGHT.get())) eco.getInventory().setSelectedSlot(i);
        }
        eco.standinRightClickAir();
        assertEquals(0, count(ModItems.BAKING_INSIGHT.get()));
        assertEquals(exp + 10, BakerLevelProvider.getExp(eco));
        List<String> got = host.command(eco, "/bakersim economy get");
        assertTrue(got.toString().contains("RMB=50"), got.toString());
    }

    @Test
    void insightIsNotSoldWithoutMoneyOrRoom() {
        // Tests two refusals. First, 99 is below the price of 100. Second, a bag whose 36 main
        // slots are full of stone has no room, so the buy is refused without charging the 500. The
        // original stacks are saved and put back afterwards.
        host.command(eco, "/bakersim economy set EcoBaker 99");
        int before = count(ModItems.BAKING_INSIGHT.get());
        buyInsight();
        assertEquals(99, EconomyService.getBalance(eco));
        assertEquals(before, count(ModItems.BAKING_INSIGHT.get()));

        host.command(eco, "/bakersim economy set EcoBaker 500");
        ItemStack[] kept = new ItemStack[36];
        for (int i = 0; i < 36; i++) {
            kept[i] = eco.getInventory().getItem(i);
            eco.getInventory().setItem(i, new ItemStack(Items.STONE, 64));
        }
        buyInsight();
        for (int i = 0; i < 36; i++) eco.getInventory().setItem(i, kept[i]);
        assertEquals(500, EconomyService.getBalance(eco)); // full bag: no charge
        assertEquals(before, count(ModItems.BAKING_INSIGHT.get()));
    }

    @Test
    void balanceRefusesOverdraftOverflowAndNonOperators() {
        ServerPlayer payer = host.join("EcoPayer", 4);
        host.command(payer, "/bakersim economy set EcoPayer 50");
        // Subtracting 51 from 50 is refused, while subtracting exactly 50 reaches 0. Adding 0,
        // setting -1 and adding more than the command cap are then all refused, so the balance
        // stays at 0.
        List<String> got = host.command(payer, "/bakersim economy subtract EcoPayer 51");
        assertTrue(got.toString().contains("余额不足"), got.toString());
        assertEquals(50, EconomyService.getBalance(payer));
        host.command(payer, "/bakersim economy subtract EcoPayer 50");
        assertEquals(0, EconomyService.getBalance(payer));
        host.command(payer, "/bakersim economy add EcoPayer 0");
        host.command(payer, "/bakersim economy set EcoPayer -1");
        host.command(payer, "/bakersim economy add EcoPayer 1000000001");   // over debugCommandMaxAmount (1e9)
        assertEquals(0, EconomyService.getBalance(payer));

        long cap = BakeriesSimConfig.DEBUG_COMMAND_MAX_AMOUNT.get();
        BakeriesSimConfig.DEBUG_COMMAND_MAX_AMOUNT.set(EconomyService.MAX_RMB_BALANCE); // the operator lifts that cap
        try {
            // With the cap lifted, the balance is set to MAX_RMB_BALANCE and adding 1 more is
            // refused, so the balance stays at the maximum. The finally block restores the cap
            // even if an assertion fails.
            host.command(payer, "/bakersim economy set EcoPayer " + EconomyService.MAX_RMB_BALANCE);
            got = host.command(payer, "/bakersim economy add EcoPayer 1");
            assertTrue(got.toString().contains("安全上限"), got.toString());
            assertEquals(EconomyService.MAX_RMB_BALANCE, EconomyService.getBalance(payer));
        } finally {
            BakeriesSimConfig.DEBUG_COMMAND_MAX_AMOUNT.set(cap);
        }

        // A player at permission level 0 cannot run the economy command, so the balance stays 0.
        ServerPlayer guest = host.join("EcoGuest", 0);
        host.command(guest, "/bakersim economy add EcoGuest 5");
        assertEquals(0, EconomyService.getBalance(guest));
    }

    @Test
    void bakerLevelFollowsExpThresholds() {
        ServerPlayer p = host.join("EcoLeveler", 4);
        String add = "/bakersim phase2 baker_add_exp EcoLeveler ";
        // Experience accumulates across the steps. 499 is still level 1, and one more reaches 500
        // and level 2 with the next threshold at 3000. Adding 2500 makes 3000 and level 3. Adding
        // 12000 makes 15000 and level 4. Adding 100000 makes 115000 and the top level 5, reported
        // with next=-1.
        host.command(p, add + 499);
        assertEquals(1, BakerLevelProvider.getLevel(p));
        assertTrue(host.command(p, add + 1).toString().contains("level=2(中级烘焙师) next=3000 LEVEL_UP"));
        host.command(p, add + 2500);
        assertEquals(3, BakerLevelProvider.getLevel(p));
        host.command(p, add + 12000);
        assertEquals(4, BakerLevelProvider.getLevel(p));
        assertTrue(host.command(p, add + 100000).toString().contains("exp=115000 level=5(皇家御级烘焙师) next=-1"));
        assertEquals(5, BakerLevelProvider.getLevel(p));
    }

    @Test
    void shopIncomeGivesAtMost500BakerExpADay() {
        // The local player opens a shop and sells royal bagels at ¥192 (×4 = 768 each) to NPCs.
        // (positions no other test class uses: the mod keeps cash register owners in static maps)
        eco.snapTo(12.5, 64, 12.5, 0, 0);
        // Sneaking while right-clicking the ground at (12, 63, 12) with a branch license opens the
        // activation screen, where the shop is named and confirmed. One tick lets the server
        // handle it.
        eco.setShiftKeyDown(true);
        eco.getInventory().setItem(eco.getInventory().getSelectedSlot(), new ItemStack(ModItems.BRANCH_LICENSE.get()));
        eco.standinRightClickBlock(new BlockPos(12, 63, 12), Direction.UP);
        Minecraft.getInstance().screen.standinType("Eco Bakery");
        Minecraft.getInstance().screen.standinClick("确认激活");
        host.tick(1);
        // The register sits 2 blocks east and the rack 2 blocks west of the activation point. The
        // sneaking player right-clicks the register and closes its screen, then tags the rack with
        // a shop tag.
        BlockPos cash = new BlockPos(14, 64, 12), rack = new BlockPos(10, 64, 12);
        host.overworld.setBlock(cash, BakeriesBlocks.CASH_REGISTER_COMPUTER.get().defaultBlockState(), 3);
        host.overworld.setBlock(rack, BakeriesBlocks.GLASS_BREAD_RACK.get().defaultBlockState(), 3);
        eco.standinRightClickBlock(cash, Direction.UP);
        eco.closeContainer();
        eco.getInventory().setItem(eco.getInventory().getSelectedSlot(), new ItemStack(ModItems.SHOP_TAG.get()));
        eco.standinRightClickBlock(rack, Direction.UP);
        eco.setShiftKeyDown(false);
        // Fills slot 0 with 64 bagels, sets that slot's quality to 4 and prices only slot 0 at 192
        // through the client payload.
        host.command(eco, "/bakersim phase2 rack_insert 10 64 12 bakeries:bagel 64");
        host.command(eco, "/bakersim phase2 set_rack_quality 10 64 12 0 4");
        ClientPacketDistributor.sendToServer(SetRackPricesPacket.of(rack, new long[] {192, 0, 0, 0}));
        host.tick(1);

        long balance = EconomyService.getBalance(eco);
        int exp = BakerLevelProvider.getExp(eco);
        // Selling 40 bagels credits 40 × 768 = 30720, and that single sale already reaches the 500
        // daily experience cap. The next single sale still pays 768 but adds no experience, and
        // its reply reports the daily cap.
        host.command(eco, "/bakersim phase2 npc_force_sell EcoBaker 10 64 12 bakeries:bagel 40 192");
        assertEquals(balance + 40 * 768, EconomyService.getBalance(eco));
        assertEquals(exp + 500, BakerLevelProvider.getExp(eco)); // 30720 / 50 = 614, capped at 500
        List<String> got = host.command(eco, "/bakersim phase2 npc_force_sell EcoBaker 10 64 12 bakeries:bagel 1 192");
        assertEquals(balance + 41 * 768, EconomyService.getBalance(eco));
        assertEquals(exp + 500, BakerLevelProvider.getExp(eco));
        assertTrue(got.toString().contains("经营经验今日已达上限"), got.toString());
    }

    /**
     * Counts the given item across every slot of the player's inventory container, not only the 36
     * main slots.
     */
    private static int count(Item item) {
        int n = 0;
        for (int i = 0; i < eco.getInventory().getContainerSize(); i++) {
            if (eco.getInventory().getItem(i).is(item)) n += eco.getInventory().getItem(i).getCount();
        }
        return n;
    }
}
