/*
 * Tests PvE challenge tickets on one Host that is started once for the class and shared by every
 * test. An admin with permission level 4 runs the /spirit commands that summon, level and teach
 * each player's spirit. A ticket is used by putting it in the main hand and right-clicking the
 * spirit. The fight then runs on RealTimeBattleTicker, which the tests poll through isInBattle
 * while ticking the server. Results are read from the SPIRIT_DATA attachment, the living NPC
 * spirits near the origin and the chat messages each player received.
 */
package com.pribevik.bakeries_sim.pve;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.network.SpendStatPointPacket;
import com.pribevik.bakeries_sim.network.SpiritSkillActionPacket;
import com.pribevik.bakeries_sim.pve.challenge.RealTimeBattleTicker;
import com.pribevik.bakeries_sim.registry.ModItems;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;
import com.pribevik.bakeries_sim.spirit.stats.SpiritStats;
import com.renyigesai.bakeries.BakeriesMod;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;

/** PvE challenges: a ticket used on one's own spirit brings an NPC spirit; the real-time fight ends in a win or a loss. */
class ChallengeTest {
    /**
     * Shared by all tests in the class, so players and spirits joined by one test stay on the
     * server for the next.
     */
    private static Host host;
    /**
     * Joined at permission level 4 so it can run the /spirit commands on behalf of the test
     * players.
     */
    private static ServerPlayer admin;

    @BeforeAll
    static void start() {
        host = Host.start(BakeriesMod.class, BakeriesSimulation.class);
        admin = host.join("PveAdmin", 4);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /**
     * Every lookup of a player's spirit, EXP and level goes through this attachment.
     */
    private static SpiritPlayerData data(ServerPlayer p) {
        return p.getData(ModDataAttachments.SPIRIT_DATA);
    }

    private static BreadSpiritEntity spiritOf(ServerPlayer p) {
        // Resolves the spirit by the UUID stored in the player's data and searches only the
        // overworld; the cast expects a BreadSpiritEntity there.
        return (BreadSpiritEntity) host.overworld.getEntity(data(p).spiritUuid());
    }

    /**
     * An entity counts as this player's challenger only while it is alive, flagged as an NPC and
     * bound to the player's UUID, and only inside the 80 by 200 by 80 box around the origin.
     */
    private static List<BreadSpiritEntity> npcsOf(ServerPlayer p) {
        return host.overworld.getEntitiesOfClass(BreadSpiritEntity.class, new AABB(-40, 0, -40, 40, 200, 40),
                e -> e.isNpc() && e.isAlive() && p.getUUID().equals(e.getNpcOwnerUuid()));
    }

    /**
     * Returns the same stack that was put in hand, so callers can read its count afterwards: one
     * lower if the ticket was used, unchanged if it was refused.
     */
    private static ItemStack useTicket(ServerPlayer p, Item ticket, int count, BreadSpiritEntity on) {
        ItemStack stack = new ItemStack(ticket, count);
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        p.standinRightClickEntity(on);
        return stack;
    }

    /** Ticks until the player's battle is over (120 s timeout plus the 3 s warm-up at most). */
    private static void fightOut(ServerPlayer p) {
        // At 20 ticks a second the 123 s worst case is 2460 ticks, so 2600 leaves headroom; the
        // assertion fails the test rather than letting it run on if the battle never ends.
        for (int i = 0; i < 2600 && RealTimeBattleTicker.isInBattle(p); i++) host.tick(1);
        assertFalse(RealTimeBattleTicker.isInBattle(p));
    }

    /**
     * Compares against the plain string of each message, so a substring match ignores formatting
     * and surrounding text.
     */
    private static boolean got(ServerPlayer p, String text) {
        return p.standinMessages().stream().map(Component::getString).anyMatch(s -> s.contains(text));
    }

    @Test
    void ticketStartsAFightThatAStrongSpiritWins() {
        ServerPlayer p = host.join("PveHero", 0);
        host.command(admin, "/spirit summon PveHero");
        host.command(admin, "/spirit levelup PveHero 39"); // Lv40, 5 + 39 points
        host.command(admin, "/spirit learn_skill PveHero caramel_burst");
        Minecraft.getInstance().standinLeave();
        Minecraft.getInstance().standinJoin(p); // PveHero's own client equips the skill and spends the points
        // Sent from PveHero's own client, so the server equips CARAMEL_BURST in active slot 0 for
        // PveHero, the skill learned just above.
        ClientPacketDistributor.sendToServer(new SpiritSkillActionPacket(
                SpiritSkillActionPacket.ActionType.EQUIP_ACTIVE, 0, "CARAMEL_BURST"));
        // 44 points on DEF are the 5 starting points plus the 39 from the level-ups.
        for (int i = 0; i < 44; i++) ClientPacketDistributor.sendToServer(SpendStatPointPacket.of(SpiritStats.Stat.DEF));
        // One tick lets the server handle the queued packets before the ticket is used.
        host.tick(1);

        // Two tickets go in hand so the assertion can show that exactly one is consumed.
        ItemStack tickets = useTicket(p, ModItems.CHALLENGE_TICKET_NOVICE.get(), 2, spiritOf(p));
        assertEquals(1, tickets.getCount());
        assertEquals(1, npcsOf(p).size());
        assertTrue(RealTimeBattleTicker.isInBattle(p));

        // The session is found from the two fighting entities; holding its state lets the loop
        // read playerMp on both sides of each tick.
        var state = RealTimeBattleTicker.findSessionForEntities(spiritOf(p), npcsOf(p).get(0)).state;
        int mostMpBack = 0; // +2 MP a second, not once per loaded level (overworld, nether, end)
        // Only gains are kept through Math.max, so ticks where MP is spent on the skill, giving a
        // negative difference, do not lower the result.
        for (int i = 0; i < 2600 && RealTimeBattleTicker.isInBattle(p); i++) {
            int mp = state.playerMp;
            host.tick(1);
            mostMpBack = Math.max(mostMpBack, state.playerMp - mp);
        }
        assertEquals(2, mostMpBack);
        // The loop above has already run the battle out, so here this only confirms the battle is
        // over.
        fightOut(p);
        assertTrue(npcsOf(p).isEmpty());
        assertTrue(spiritOf(p).isAlive());
        assertTrue(got(p, "施放【焦糖爆裂】"), "the equipped skill is cast");
        // novice NPC: Lv min(20, 40±2) = 20; EXP = 20*50 * max(0.1, 1 - (40-20)*0.15)
        assertEquals(Math.round(20 * 50 * 0.1), data(p).exp());
        assertEquals(40, data(p).level());
        assertEquals(spiritOf(p).getMaxHealth(), spiritOf(p).getHealth()); // healed after the win
    }

    @Test
    void aWeakSpiritLosesToAMasterAndGetsNothing() {
        ServerPlayer p = host.join("PveNovice", 0);
        host.command(admin, "/spirit summon PveNovice");
        // A fresh spirit with no level-ups and no spent points faces the master ticket.
        useTicket(p, ModItems.CHALLENGE_TICKET_MASTER.get(), 1, spiritOf(p));
        assertEquals(1, npcsOf(p).size());

        fightOut(p);
        assertTrue(got(p, "战斗失败，无奖励"));
        assertTrue(got(p, "【战斗结束】你 倒下"), "the end of the fight reaches chat");
        assertTrue(npcsOf(p).isEmpty());
        // A loss leaves EXP at 0 and the spirit at level 1.
        assertEquals(0, data(p).exp());
        assertEquals(1, data(p).level());
    }

    @Test
    void ticketNeedsOwnUnlockedSpiritAndOneFightAtATime() {
        ServerPlayer owner = host.join("PveOwner", 0);
        ServerPlayer locked = host.join("PveLocked", 0);
        ServerPlayer stranger = host.join("PveStranger", 0);
        host.command(admin, "/spirit summon PveOwner");
        host.command(admin, "/spirit summon PveStranger");
        BreadSpiritEntity spirit = spiritOf(owner);

        // PveLocked has no summoned spirit and PveStranger has one of his own, but neither may use
        // a ticket on PveOwner's spirit; both stacks keep their single ticket.
        ItemStack a = useTicket(locked, ModItems.CHALLENGE_TICKET_NOVICE.get(), 1, spirit);
        ItemStack b = useTicket(stranger, ModItems.CHALLENGE_TICKET_NOVICE.get(), 1, spirit);
        assertEquals(1, a.getCount());
        assertEquals(1, b.getCount());
        assertTrue(npcsOf(locked).isEmpty());
        assertTrue(npcsOf(stranger).isEmpty());
        assertFalse(RealTimeBattleTicker.isInBattle(stranger));

        // The first use starts the owner's fight, and the second comes while that battle is still
        // running.
        useTicket(owner, ModItems.CHALLENGE_TICKET_NOVICE.get(), 1, spirit);
        ItemStack refused = useTicket(owner, ModItems.CHALLENGE_TICKET_NOVICE.get(), 1, spirit);
        assertEquals(1, npcsOf(owner).size());
        assertTrue(got(owner, "你正在战斗中"));
        assertEquals(1, refused.getCount()); // a refused ticket is kept
        // Runs the owner's fight to its end before the test returns.
        fightOut(owner);
    }
}
