/*
 * Tests spirit duels between players on one shared Host. duelist sets up each side with admin
 * commands for the spirit, its level and the balance. Challenges are made in three ways: through
 * the client (a sneaking right-click with an empty bread ball, a click on the bet screen, then the
 * Y key), through the request and respond packets, or through the /battle pvp_request, pvp_accept
 * and pvp_decline commands. The one Minecraft client can act for only one player at a time, so
 * clientOf switches it to whoever is about to act. send then ticks once so the server handles the
 * packet. Results are checked in EconomyService balances, RealTimeBattleTicker's battle state, the
 * spirits' flags and chat or command output.
 */
package com.pribevik.bakeries_sim.pvp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.client.screen.SpiritPvpBetSelectScreen;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.economy.EconomyService;
import com.pribevik.bakeries_sim.network.RequestSpiritPvpPacket;
import com.pribevik.bakeries_sim.network.RespondSpiritPvpPacket;
import com.pribevik.bakeries_sim.pve.challenge.RealTimeBattleTicker;
import com.pribevik.bakeries_sim.registry.ModItems;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;
import com.renyigesai.bakeries.BakeriesMod;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Host;

/** PvP duels: one player's spirit challenges another's for a bet (bread ball + packets), and the /battle pvp_* commands. */
class DuelTest {
    private static Host host;
    /**
     * Permission level 4 for the /spirit and /bakersim economy setup commands.
     */
    private static ServerPlayer admin;

    @BeforeAll
    static void start() {
        host = Host.start(BakeriesMod.class, BakeriesSimulation.class);
        admin = host.join("PvpAdmin", 4);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /** A player with a summoned spirit of the given level and a balance. */
    private static ServerPlayer duelist(String name, int level, long money) {
        // Duelists also join at level 4, which lets them run the /battle commands in the last
        // test.
        ServerPlayer p = host.join(name, 4);
        host.command(admin, "/spirit summon " + name);
        // Sets the level outright; the level gap between the two sides is what each test counts on
        // to know which side wins.
        host.command(admin, "/spirit level " + name + " " + level);
        // This balance is the baseline that the payout assertions add to or subtract from.
        host.command(admin, "/bakersim economy set " + name + " " + money);
        return p;
    }

    /** The client half follows p (each player's own client). */
    private static Minecraft clientOf(ServerPlayer p) {
        Minecraft mc = Minecraft.getInstance();
        // Rejoins only when no player is on the client or it belongs to someone else, so several
        // sends in a row from the same player keep the same client.
        if (mc.player == null || !mc.player.getUUID().equals(p.getUUID())) {
            mc.standinLeave();
            mc.standinJoin(p);
        }
        return mc;
    }

    private static void send(ServerPlayer p, CustomPacketPayload payload) {
        clientOf(p);
        // The single tick lets the server act on the payload before the next step reads any
        // result.
        ClientPacketDistributor.sendToServer(payload);
        host.tick(1);
    }

    private static BreadSpiritEntity spiritOf(ServerPlayer p) {
        // Looks up the spirit by the UUID in the player's data, in the overworld only.
        return (BreadSpiritEntity) host.overworld.getEntity(p.getData(ModDataAttachments.SPIRIT_DATA).spiritUuid());
    }

    private static boolean got(ServerPlayer p, String text) {
        return p.standinMessages().stream().map(Component::getString).anyMatch(s -> s.contains(text));
    }

    @Test
    void ballChallengeBetScreenAcceptFightAndPayout() {
        ServerPlayer ace = duelist("PvpAce", 40, 2000);
        ServerPlayer rival = duelist("PvpRival", 1, 2000);
        Minecraft mc = clientOf(ace);

        ace.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.BREAD_BALL_EMPTY.get()));
        // Sneaking is held only for the right-click on the rival and released straight after, so
        // later steps are not made while sneaking.
        ace.setShiftKeyDown(true);
        ace.standinRightClickEntity(rival);
        ace.setShiftKeyDown(false);
        host.tick(1);
        // The screen's string is the failure message, showing what opened instead.
        assertTrue(mc.screen instanceof SpiritPvpBetSelectScreen, String.valueOf(mc.screen));
        // the three bet buttons (100/500/1000) are stacked 32 px apart from the centre - 64
        mc.standinClick(Minecraft.GUI_WIDTH / 2.0, Minecraft.GUI_HEIGHT / 2.0 - 64 + 32 + 12, 0);
        host.tick(1);

        clientOf(rival).standinKey(GLFW.GLFW_KEY_Y); // the invite reaches the rival's client, who accepts with Y
        // Three ticks for the acceptance to reach the server and the battle to start.
        host.tick(3);
        assertTrue(RealTimeBattleTicker.isInBattle(ace));
        // Runs the fight to its end, bounded at 2600 ticks.
        for (int i = 0; i < 2600 && RealTimeBattleTicker.isInBattle(ace); i++) host.tick(1);
        assertFalse(RealTimeBattleTicker.isInBattle(ace));
        // The level 40 spirit beats the level 1 one, so the 500 bet moves from the rival to the
        // ace.
        assertEquals(2000 + 500, EconomyService.getBalance(ace));
        assertEquals(2000 - 500, EconomyService.getBalance(rival));
        assertTrue(got(rival, "精灵决斗失败"));
    }

    @Test
    void countdownProtectsAndTheInvitedWinnerKeepsHisSpirit() {
        ServerPlayer ch = duelist("PvpUnderdog", 1, 1000);
        ServerPlayer tg = duelist("PvpChampion", 40, 1000);
        BreadSpiritEntity chSpirit = spiritOf(ch), tgSpirit = spiritOf(tg);
        // The request and the acceptance go out as packets from each player's own client, without
        // the bet screen.
        send(ch, new RequestSpiritPvpPacket(tg.getUUID(), 100));
        send(tg, new RespondSpiritPvpPacket(true));
        host.tick(50); // "准备中... 3/2/1": side by side, nobody is hit
        // 50 ticks is 2.5 s, still inside the 3 s warm-up, so the weaker spirit must still have
        // full health.
        assertEquals(chSpirit.getMaxHealth(), chSpirit.getHealth());
        assertTrue(RealTimeBattleTicker.isInBattle(ch));

        for (int i = 0; i < 2600 && RealTimeBattleTicker.isInBattle(ch); i++) host.tick(1);
        // The invited level 40 spirit wins, and its owner gains the 100 bet.
        assertEquals(1000 + 100, EconomyService.getBalance(tg));
        assertTrue(tgSpirit.isAlive() && !tgSpirit.isCombatMode(), "the winner's spirit leaves combat and stays");
        assertNull(tgSpirit.getCustomName(), "the challenger's header stays on it");
    }

    @Test
    void theInvitedPlayersSpiritStaysWhenTheChallengerLogsOutDuringTheCountdown() {
        ServerPlayer ch = duelist("PvpQuitter", 40, 1000);
        ServerPlayer tg = duelist("PvpStayer", 35, 1000);
        BreadSpiritEntity tgSpirit = spiritOf(tg);
        send(ch, new RequestSpiritPvpPacket(tg.getUUID(), 500));
        send(tg, new RespondSpiritPvpPacket(true));
        host.tick(20); // "准备中... 2": invulnerable and without AI
        // 20 ticks in, the countdown is still running, so the invited spirit must be both
        // invulnerable to generic damage and without AI.
        assertTrue(tgSpirit.isInvulnerableTo(host.overworld, new DamageSource("generic")) && tgSpirit.isNoAi());

        // Taking the challenger off the player list mid-countdown acts as a logout.
        host.server.getPlayerList().remove(ch);
        // 20 + 60 ticks is 4 s, past the end of the 3 s countdown.
        host.tick(60);
        assertFalse(RealTimeBattleTicker.isInBattle(ch));
        assertTrue(tgSpirit.isAlive() && !tgSpirit.isCombatMode(), "the invited player's spirit is discarded");
        // Once the battle is dropped, both countdown flags must be off the spirit again.
        assertFalse(tgSpirit.isInvulnerableTo(host.overworld, new DamageSource("generic")) || tgSpirit.isNoAi(),
                "the countdown's protection is left on it");
        assertNull(tgSpirit.getCustomName());
        // The invited player's data must still record the spirit as summoned.
        assertTrue(tg.getData(ModDataAttachments.SPIRIT_DATA).summoned());
    }

    @Test
    void declineTimeoutAndBadRequestsMoveNoMoney() {
        ServerPlayer ch = duelist("PvpChallenger", 10, 1000);
        ServerPlayer tg = duelist("PvpTarget", 10, 1000);
        ServerPlayer poor = duelist("PvpPoor", 10, 50);

        send(ch, new RequestSpiritPvpPacket(tg.getUUID(), 300)); // not a bet tier
        send(ch, new RequestSpiritPvpPacket(ch.getUUID(), 100)); // oneself
        send(ch, new RequestSpiritPvpPacket(poor.getUUID(), 100)); // target can't cover it
        // Every request above was refused, so neither target has an invite waiting, and each
        // acceptance must get the no-pending reply checked below.
        send(tg, new RespondSpiritPvpPacket(true));
        send(poor, new RespondSpiritPvpPacket(true));
        assertTrue(got(ch, "非法赌注档位") && got(ch, "不能挑战自己") && got(ch, "对方余额不足"));
        assertTrue(got(tg, "没有待响应") && got(poor, "没有待响应"));

        // A valid request, which the target declines.
        send(ch, new RequestSpiritPvpPacket(tg.getUUID(), 100));
        send(tg, new RespondSpiritPvpPacket(false));
        assertTrue(got(ch, "拒绝了你的决斗邀请"));

        // A valid 1000 request that the target leaves unanswered.
        send(ch, new RequestSpiritPvpPacket(tg.getUUID(), 1000));
        // 220 ticks is 11 s, one second past the answer window.
        host.tick(220); // 10 s to answer
        assertTrue(got(tg, "决斗邀请已超时"));
        // Accepting after the timeout must not start a battle.
        send(tg, new RespondSpiritPvpPacket(true));
        assertFalse(RealTimeBattleTicker.isInBattle(ch));
        // None of the paths in this test moves money, so all three balances stay as duelist set
        // them.
        assertEquals(1000, EconomyService.getBalance(ch));
        assertEquals(1000, EconomyService.getBalance(tg));
        assertEquals(50, EconomyService.getBalance(poor));
    }

    @Test
    void battleCommandsLockTheWagerAndOnlyTheTargetAnswers() {
        ServerPlayer left = duelist("PvpLeft", 40, 1000);
        ServerPlayer right = duelist("PvpRight", 1, 1000);
        ServerPlayer third = duelist("PvpThird", 30, 1000);

        // The command output carries the request id, which requestId pulls out for the accept and
        // decline commands.
        String id = requestId(host.command(left, "/battle pvp_request PvpRight 300"));
        // A third player tries to accept a request addressed to someone else.
        host.command(third, "/battle pvp_accept " + id);
        host.command(right, "/battle pvp_decline " + id);
        host.command(right, "/battle pvp_accept " + id); // already gone
        assertEquals(1000, EconomyService.getBalance(left));
        assertEquals(1000, EconomyService.getBalance(right));
        assertEquals(1000, EconomyService.getBalance(third));

        // The second request is accepted at once; the accept command's own output already holds
        // the finished fight, so no ticking is needed before the checks.
        List<String> got = host.command(right, "/battle pvp_accept "
                + requestId(host.command(left, "/battle pvp_request PvpRight 300")));
        assertTrue(String.join("\n", got).contains("PVP 战斗完成：PvpLeft 获胜"), got.toString());
        assertEquals(1300, EconomyService.getBalance(left)); // the pot of 2 x 300 goes to the winner
        assertEquals(700, EconomyService.getBalance(right));
        // the end subtitle shows the HP after the fight
        assertTrue(got.stream().anyMatch(line -> line.startsWith("subtitle: ") && line.contains("PvpRight HP=0")), got.toString());
    }

    /**
     * Takes the first request_id= followed by 36 lowercase hex digits or dashes, the length and
     * alphabet of a UUID string, and fails the test with the full output if there is none.
     */
    private static String requestId(List<String> lines) {
        Matcher m = Pattern.compile("request_id=([0-9a-f-]{36})").matcher(String.join("\n", lines));
        assertTrue(m.find(), lines.toString());
        assertNotNull(m.group(1));
        return m.group(1);
    }
}
