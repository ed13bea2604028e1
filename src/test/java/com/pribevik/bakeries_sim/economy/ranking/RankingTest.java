/*
 * Starts one Host with both mods, joins three players and checks the wealth, combat-power and
 * popularity rankings through the same query and reply payloads the cash register screen uses,
 * plus the chat listing for combat power. Each query helper installs a temporary client handler,
 * sends the query, runs one server tick so the reply comes back, and then removes the handler.
 * Balances and spirit levels are changed by commands sent as alice, followed by 100 ticks so the
 * periodic refresh takes them in. The host and players are shared static state, and every test
 * sets the values it relies on itself.
 */
package com.pribevik.bakeries_sim.economy.ranking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.network.GenericRankingPacket;
import com.pribevik.bakeries_sim.network.QueryGenericRankingPacket;
import com.pribevik.bakeries_sim.network.QueryWealthRankingPacket;
import com.pribevik.bakeries_sim.network.WealthRankingPacket;
import com.pribevik.bakeries_sim.registry.ModItems;
import com.renyigesai.bakeries.BakeriesMod;
import com.renyigesai.bakeries.common.init.BakeriesBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Wealth, popularity and combat-power rankings, asked for as the cash register screen asks (payloads) and by command. */
class RankingTest {
    /**
     * Started once in start() and stopped in stop(), so every test runs against the same world and
     * players.
     */
    private static Host host;
    private static ServerPlayer alice;   // the client half's player
    private static ServerPlayer bob;
    private static ServerPlayer cara;

    @BeforeAll
    static void start() {
        host = Host.start(BakeriesMod.class, BakeriesSimulation.class);
        alice = host.join("RankAlice", 4);
        bob = host.join("RankBob", 4);
        // The myRank, myBalance and myScore values in each reply belong to alice. The wealth test
        // shows this: her ¥2,000 is second of the three, and the reply gives rank 2.
        cara = host.join("RankCara", 4);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /**
     * Collects every wealth reply that arrives during one tick. The finally block removes the
     * handler even when the tick throws, so a later query never sees a stale handler.
     */
    private static WealthRankingPacket askWealth() {
        List<WealthRankingPacket> got = new ArrayList<>();
        WealthRankingPacket.setClientHandler(got::add);
        try {
            ClientPacketDistributor.sendToServer(new QueryWealthRankingPacket());
            // One tick is enough for the server to handle the query and for its reply to reach the
            // handler installed above.
            host.tick(1);
        } finally {
            WealthRankingPacket.clearClientHandler();
        }
        // Exactly one reply is expected. Zero means the server did not answer within the tick, and
        // two means a duplicate send.
        assertEquals(1, got.size());
        return got.get(0);
    }

    /**
     * Works like askWealth for the generic rankings. The kind travels as a byte, and the reply
     * must report the same kind it was asked for.
     */
    private static GenericRankingPacket ask(GenericRankingPacket.Kind kind) {
        List<GenericRankingPacket> got = new ArrayList<>();
        GenericRankingPacket.setClientHandler(got::add);
        try {
            ClientPacketDistributor.sendToServer(new QueryGenericRankingPacket(kind.toByte()));
            host.tick(1);
        } finally {
            GenericRankingPacket.clearClientHandler();
        }
        assertEquals(1, got.size());
        assertEquals(kind, got.get(0).kind());
        return got.get(0);
    }

    /** Our players' names in the order the ranking lists them. */
    private static List<String> ours(List<String> names) {
        // Keeps the list order, so ["X", "RankBob", "RankAlice"] becomes ["RankBob", "RankAlice"].
        // Any other names in the ranking are ignored.
        return names.stream().filter(n -> n.startsWith("Rank")).toList();
    }

    /**
     * Uses set rather than add, so balances left over from an earlier test do not change the
     * expected order.
     */
    private static void balances(long a, long b, long c) {
        host.command(alice, "/bakersim economy set RankAlice " + a);
        host.command(alice, "/bakersim economy set RankBob " + b);
        host.command(alice, "/bakersim economy set RankCara " + c);
        host.tick(100);   // the level tick scans every online player's balance each 100 ticks
    }

    @Test
    void wealthRankingListsOnlinePlayersByBalance() {
        // Trace: 9,000 > 2,000 > 500 gives Bob, Alice, Cara, so alice is rank 2 with her ¥2,000.
        balances(2_000, 9_000, 500);
        WealthRankingPacket r = askWealth();
        assertEquals(List.of("RankBob", "RankAlice", "RankCara"),
                ours(r.topEntries().stream().map(WealthRankingService.WealthEntry::playerName).toList()));
        assertEquals(List.of(9_000L, 2_000L, 500L), r.topEntries().stream()
                .filter(e -> e.playerName().startsWith("Rank")).map(WealthRankingService.WealthEntry::balance).toList());
        assertEquals(2, r.myRank());
        assertEquals(2_000, r.myBalance());
    }

    @Test
    void wealthTiesShareARank() {
        // Cara's 50,000 takes rank 1. Alice and Bob tie at 9,000, so both get rank 2 instead of 2
        // and 3.
        balances(9_000, 9_000, 50_000);
        assertEquals(2, askWealth().myRank(), "a tie with RankBob shares rank 2");
    }

    /**
     * Reads a player's power from the /spirit power output. The first line the pattern matches is
     * used. If no line matches, it fails with the whole output.
     */
    private static long spiritPower(ServerPlayer p) {
        List<String> got = host.command(alice, "/spirit power " + p.getScoreboardName());
        for (String line : got) {
            Matcher m = Pattern.compile("战力 (\\d+)").matcher(line);
            if (m.find()) return Long.parseLong(m.group(1));
        }
        throw new AssertionError(got.toString());
    }

    @Test
    void combatPowerRankingOrdersUnlockedSpiritsByPower() {
        // Bob gets level 40 and Alice level 20, while Cara is never unlocked. The expected order
        // is therefore Bob, Alice, Cara, with Cara scoring 0.
        host.command(alice, "/spirit unlock RankBob");
        host.command(alice, "/spirit level RankBob 40");
        host.command(alice, "/spirit unlock RankAlice");
        host.command(alice, "/spirit level RankAlice 20");
        host.tick(100);   // the server tick refreshes every online player's combat power each 100 ticks
        GenericRankingPacket r = ask(GenericRankingPacket.Kind.COMBAT_POWER);
        List<GenericRankingPacket.Entry> mine = r.topEntries().stream().filter(e -> e.playerName().startsWith("Rank")).toList();
        assertEquals(List.of("RankBob", "RankAlice", "RankCara"), mine.stream().map(GenericRankingPacket.Entry::playerName).toList());
        // Scores are compared with the power the command reports, so the test does not depend on
        // how power is computed from level.
        assertEquals(List.of(spiritPower(bob), spiritPower(alice), 0L), mine.stream().map(GenericRankingPacket.Entry::score).toList());
        assertEquals(2, r.myRank());
        assertEquals(spiritPower(alice), r.myScore());

        List<String> board = host.command(alice, "/battle ranking");
        String text = String.join("\n", board);
        // The first check (>= 0) proves RankBob appears at all. The second requires him to be
        // listed before RankAlice.
        assertTrue(text.indexOf("RankBob") >= 0 && text.indexOf("RankBob") < text.indexOf("RankAlice"), text);
    }

    /** A claimed shop of the owner's at x: bound register at x+cashDx, a tagged rack at x+rackDx with bagels at ¥100, bought `sales` times. */
    private static void shopWithSales(ServerPlayer owner, ServerPlayer buyer, int x, int cashDx, int rackDx, int sales) {
        // Every shop sits on the row z = 300, one block above the floor. The x value keeps shops
        // apart.
        int y = Host.FLOOR_Y + 1, z = 300;
        host.command(alice, "/bakersim phase2 branch_create " + owner.getScoreboardName() + " " + x + " " + Host.FLOOR_Y + " " + z);
        BlockPos cash = new BlockPos(x + cashDx, y, z);
        BlockPos rack = new BlockPos(x + rackDx, y, z);
        host.overworld.setBlock(cash, BakeriesBlocks.CASH_REGISTER_COMPUTER.get().defaultBlockState(), 3);
        host.overworld.setBlock(rack, BakeriesBlocks.GLASS_BREAD_RACK.get().defaultBlockState(), 3);
        // The owner stands just south of the row, so the clicks on the SOUTH faces reach the
        // register and the rack.
        owner.snapTo(x + 0.5, y, z + 2.5, 0, 0);
        // Shift stays down for both clicks. The first binds the register and the second, with the
        // tag in hand, tags the rack.
        owner.setShiftKeyDown(true);
        owner.standinRightClickBlock(cash, Direction.SOUTH);
        owner.getInventory().setItem(owner.getInventory().getSelectedSlot(), new ItemStack(ModItems.SHOP_TAG.get()));
        owner.standinRightClickBlock(rack, Direction.SOUTH);
        owner.setShiftKeyDown(false);
        // 16 bagels go into slot 0, and that slot is priced at ¥100.
        host.command(alice, "/bakersim phase2 rack_insert " + rack.getX() + " " + y + " " + z + " bakeries:bagel 16");
        host.command(alice, "/bakersim phase2 shop_set_price " + rack.getX() + " " + y + " " + z + " 0 100");
        host.command(alice, "/bakeries growth set " + cash.getX() + " " + y + " " + z + " 5 10");   // lets the next branch open
        // ¥10,000 pays for up to 100 purchases at ¥100, well above the 2 or 3 sales the tests ask
        // for.
        host.command(alice, "/bakersim economy add " + buyer.getScoreboardName() + " 10000");
        buyer.snapTo(rack.getX() + 0.5, y, z + 1.5, 0, 0);
        for (int i = 0; i < sales; i++) {
            // Each call makes one purchase from slot 0 of the rack, so `sales` purchases are made
            // in total.
            host.command(alice, "/bakersim phase2 force_buy " + buyer.getScoreboardName() + " " + rack.getX() + " " + y + " " + z + " 0");
        }
    }

    @Test
    void popularityRankingAddsUpAnOwnersShops() {
        // Alice's shop is at x = 300, with her register at 302 and her rack at 298. Bob buys three
        // times.
        shopWithSales(alice, bob, 300, 2, -2, 3);
        GenericRankingPacket first = ask(GenericRankingPacket.Kind.POPULARITY);
        assertTrue(first.myScore() > 0, "sales make a shop popular: " + first);
        assertEquals(1, first.myRank());

        // The second shop is at x = 340, 40 blocks from the first, with its own register at 342
        // and rack at 338.
        shopWithSales(alice, bob, 340, 2, -2, 3);                   // a second shop, the same sales
        GenericRankingPacket both = ask(GenericRankingPacket.Kind.POPULARITY);
        // Popularity adds up over the owner's shops. With identical sales, a first score P becomes
        // 2P.
        assertEquals(2 * first.myScore(), both.myScore());
        assertEquals("RankAlice", both.topEntries().get(0).playerName());
    }

    @Test
    void popularityGoesToTheRackOwnersShopWhenAnotherShopsRegisterIsNear() {
        // Bob's register is at x = 409 and his rack at 408. Cara's register is at 423 and her rack
        // at 424, so each rack is 1 block from its own register and 15 from the other's.
        shopWithSales(bob, alice, 400, 9, 8, 2);    // Bob's rack is 15 blocks from Cara's register
        shopWithSales(cara, alice, 432, -9, -8, 2); // and Cara's rack 15 blocks from Bob's
        List<GenericRankingPacket.Entry> top = ask(GenericRankingPacket.Kind.POPULARITY).topEntries();
        // Each owner must show a positive score, which means the sales at both racks count for
        // their own owners.
        for (String owner : List.of("RankBob", "RankCara")) {
            assertTrue(top.stream().anyMatch(e -> e.playerName().equals(owner) && e.score() > 0), owner + " in " + top);
        }
    }
}
