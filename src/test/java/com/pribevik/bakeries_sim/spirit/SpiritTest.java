/*
 * Drives the bread-spirit feature end to end through one shared Host world and its single client:
 * commands from an admin, packets sent from a player's own client, sneaking right-clicks with
 * books and bread balls, and screens opened on that client. Every test joins its own uniquely
 * named players, so state left by one test does not collide with another's. Assertions read the
 * player's spirit data attachment and the live entity right after each action, which works because
 * the send helper and the command calls are followed by the ticks the server needs to apply them.
 */
package com.pribevik.bakeries_sim.spirit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.client.render.BreadSpiritRenderState;
import com.pribevik.bakeries_sim.client.screen.SpiritStatsScreen;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.economy.EconomyService;
import com.pribevik.bakeries_sim.item.SpiritPassiveBookItem;
import com.pribevik.bakeries_sim.network.SpendStatPointPacket;
import com.pribevik.bakeries_sim.network.SpiritSkillActionPacket;
import com.pribevik.bakeries_sim.network.SpiritSkillActionPacket.ActionType;
import com.pribevik.bakeries_sim.registry.ModDataComponents;
import com.pribevik.bakeries_sim.registry.ModItems;
import com.pribevik.bakeries_sim.spirit.data.SpiritPassive;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkill;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;
import com.pribevik.bakeries_sim.spirit.stats.SpiritStats;
import com.renyigesai.bakeries.BakeriesMod;
import com.renyigesai.bakeries.common.init.BakeriesBlocks;
import dev.lambdaurora.lambdynlights.LambDynLights;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import standin.Host;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.common.CuriosInventory;

/** Bread spirits: summon, stat points, skill/passive books, loadout, the bread ball and its worn (Curios) form. */
class SpiritTest {
    /**
     * One world for the whole class, started before any test and stopped after all of them.
     */
    private static Host host;
    /**
     * The account that issues the /spirit and economy commands; it joins with 4, while most
     * players under test join with 0.
     */
    private static ServerPlayer admin;

    @BeforeAll
    static void start() {
        // Loads both mods into the host; the tests below depend on their commands, items, packets
        // and data attachments being registered.
        host = Host.start(BakeriesMod.class, BakeriesSimulation.class);
        admin = host.join("SpirAdmin", 4);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /**
     * Fetched afresh at each assertion instead of being kept in a local, so the value reflects the
     * latest action.
     */
    private static SpiritPlayerData data(ServerPlayer p) {
        return p.getData(ModDataAttachments.SPIRIT_DATA);
    }

    private static BreadSpiritEntity spiritOf(ServerPlayer p) {
        // Null when the player has no spirit UUID, or when the overworld has no entity with that
        // UUID; only the overworld is searched.
        return data(p).spiritUuid() == null ? null : (BreadSpiritEntity) host.overworld.getEntity(data(p).spiritUuid());
    }

    /** The payload as p's own client sends it (the client half follows p). */
    private static void send(ServerPlayer p, CustomPacketPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        // The single client may still be logged in as another test's player; rejoining as p makes
        // the payload arrive on the server as p's own.
        if (mc.player == null || !mc.player.getUUID().equals(p.getUUID())) {
            mc.standinLeave();
            mc.standinJoin(p);
        }
        // The tick lets the server handle the payload before the caller asserts on its effect.
        ClientPacketDistributor.sendToServer(payload);
        host.tick(1);
    }

    /** Moves the first stack of the item in p's inventory into the selected slot; returns it. */
    private static ItemStack hold(ServerPlayer p, net.minecraft.world.item.Item item) {
        var inv = p.getInventory();
        // Scans every slot, hotbar included, and stops at the first match. Example: book in slot 5
        // while slot 0 is selected holding X leaves X in slot 5 and the book in slot 0.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (s.is(item)) {
                inv.setItem(i, inv.getSelectedItem());
                inv.setItem(inv.getSelectedSlot(), s);
                // The very same stack object is returned, so a caller can later see it shrink or
                // empty when the item is used up.
                return s;
            }
        }
        throw new AssertionError("no " + item + " in " + p.getScoreboardName() + "'s inventory");
    }

    private static void shiftUse(ServerPlayer p, ItemStack held, BreadSpiritEntity target) {
        // Compared by reference: a stack already in hand is left as it is, so changes made by the
        // use stay visible through the caller's variable.
        if (p.getMainHandItem() != held) p.setItemInHand(InteractionHand.MAIN_HAND, held);
        // Sneaking is what turns the right-click into a book or ball use. It is cleared afterwards
        // so later clicks in the same test are plain ones.
        p.setShiftKeyDown(true);
        p.standinRightClickEntity(target);
        p.setShiftKeyDown(false);
    }

    @Test
    void summonSpendLevelLearnAndEquip() {
        ServerPlayer p = host.join("SpirOwner", 0);
        host.command(admin, "/spirit summon SpirOwner");
        BreadSpiritEntity spirit = spiritOf(p);
        assertNotNull(spirit);
        assertEquals(p.getUUID(), spirit.ownerUuid());
        assertTrue(data(p).unlocked());
        // Summoning also unlocks the spirit and grants the 5 starter points.
        assertEquals(5, data(p).availablePoints());

        send(p, SpendStatPointPacket.of(SpiritStats.Stat.ATK));
        assertEquals(4, data(p).availablePoints());
        // One point is spent, leaving 4 of the 5.
        assertEquals(10 + 5, data(p).stats().getAtk()); // Lv1 base 10, +5 per ATK point

        host.command(admin, "/spirit levelup SpirOwner 9");
        assertEquals(10, data(p).level());
        // Nine level-ups add one point each: 4 + 9 = 13.
        assertEquals(4 + 9, data(p).availablePoints());
        // ATK also grows 5 per level: 10 + 9×5 for levels plus 5 for the allocated point = 60.
        assertEquals(10 + 9 * 5 + 5, data(p).stats().getAtk());

        // 法棍突刺 (power 55) needs Lv10; the book is consumed on the owner's spirit
        host.command(admin, "/spirit give_skill_book SpirOwner baguette_pierce");
        ItemStack book = hold(p, ModItems.SPIRIT_SKILL_BOOK.get());
        shiftUse(p, book, spirit);
        assertTrue(data(p).loadout().isLearned(SpiritSkill.BAGUETTE_PIERCE));
        // An empty stack shows the book was consumed, not just read.
        assertTrue(book.isEmpty());

        ItemStack passiveBook = new ItemStack(ModItems.SPIRIT_PASSIVE_BOOK.get());
        // The passive is bound straight onto the stack, with no command involved.
        SpiritPassiveBookItem.bind(passiveBook, SpiritPassive.ANTI_COLLAPSE);
        shiftUse(p, passiveBook, spirit);
        assertEquals(1, data(p).loadout().getPassiveLevel(SpiritPassive.ANTI_COLLAPSE));

        send(p, new SpiritSkillActionPacket(ActionType.EQUIP_ACTIVE, 0, "BAGUETTE_PIERCE"));
        send(p, new SpiritSkillActionPacket(ActionType.EQUIP_ACTIVE, 1, "CARAMEL_BURST")); // not learned
        send(p, new SpiritSkillActionPacket(ActionType.EQUIP_PASSIVE, 1, "ANTI_COLLAPSE"));
        assertEquals(SpiritSkill.BAGUETTE_PIERCE, data(p).loadout().getActive(0));
        // Slot 1 stays empty because the skill offered for it was never learned.
        assertNull(data(p).loadout().getActive(1));
        assertEquals(SpiritPassive.ANTI_COLLAPSE, data(p).loadout().getPassive(1));

        // With an empty hand and no sneaking, the click reaches the spirit itself instead of a
        // book or ball use.
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY); // the owner's right-click opens the stats screen
        p.standinRightClickEntity(spirit);
        // Two ticks, one for the server's answer and one for the client to show the screen.
        host.tick(2);
        Minecraft mc = Minecraft.getInstance();
        assertTrue(mc.screen instanceof SpiritStatsScreen, String.valueOf(mc.screen));

        // 能力 page: HP +1, ATK +2, SPD +2, then 确认 spends the five points at once
        int points = data(p).availablePoints();
        // Switches the screen's tab by the label on its button.
        mc.screen.standinClick("能力");
        List<AbstractWidget> plus = mc.screen.standinWidgets().stream().filter(w -> w.getMessage().getString().equals("+")).toList();
        // Rows 0, 1, 1, 3, 3 give five clicks. Each click lands 2 pixels inside the button's
        // corner so it hits the widget.
        for (int row : new int[] {0, 1, 1, 3, 3}) mc.standinClick(plus.get(row).getX() + 2, plus.get(row).getY() + 2, 0);
        mc.screen.standinClick("确认");
        host.tick(2);
        // Points stay pending on the client until the confirm button sends them, so all five are
        // deducted together.
        assertEquals(points - 5, data(p).availablePoints());
        // Row 3 was clicked twice, so it is the SPD row.
        assertEquals(2, data(p).stats().getAllocPoints(SpiritStats.Stat.SPD));
    }

    @Test
    void spiritCentreFromTheCashRegisterShowsTheSummonedSpirit() {
        // Joins with 4 because this player runs the /bakersim command itself.
        ServerPlayer p = host.join("SpirCentre", 4);
        host.command(admin, "/spirit summon SpirCentre");
        Minecraft mc = Minecraft.getInstance();
        mc.standinLeave();
        // The client must be this player for the cash register's page to open on it.
        mc.standinJoin(p);
        // Flag 3 updates neighbours and sends the change to clients. The position matches the
        // coordinates in the next command.
        host.overworld.setBlock(new BlockPos(-6, 64, -6), BakeriesBlocks.CASH_REGISTER_COMPUTER.get().defaultBlockState(), 3);
        host.command(p, "/bakersim phase2 open_cash_register_page -6 64 -6 spirit");
        // The click returns whether a button with that label was found and pressed.
        assertTrue(mc.screen.standinClick("进入面包精灵中心"));
        host.tick(2); // its status query and the answer travel a tick each way
        // Draws the open screen once and gathers every text it drew.
        String shown = String.join("\n", mc.standinDrawScreen(0, 0).standinText());
        assertTrue(shown.contains("面包小子") && shown.contains("[在场]"), shown);
    }

    @Test
    void eachSkinIsDrawnFromItsModelFiles() {
        ServerPlayer p = host.join("SpirSkin", 0);
        host.command(admin, "/spirit summon SpirSkin");
        // The render state comes from drawing the entity; the assertion checks which skin was
        // picked, and the draw uses that skin's files.
        assertEquals("sweet_dough_default", ((BreadSpiritRenderState) host.draw(spiritOf(p))).skinId());
        host.command(admin, "/spirit skin SpirSkin tiramisu");
        assertEquals("tiramisu", ((BreadSpiritRenderState) host.draw(spiritOf(p))).skinId());
    }

    @Test
    void pointsNeedAnUnlockedSpiritAndMoney() {
        ServerPlayer p = host.join("SpirPoor", 0);
        host.command(admin, "/spirit add_stat SpirPoor power");
        // Both commands come before any unlock, so both must change nothing.
        host.command(admin, "/spirit buy_point SpirPoor");
        assertFalse(data(p).unlocked());
        assertEquals(0, data(p).availablePoints());
        assertEquals(0, data(p).stats().getAllocPoints(SpiritStats.Stat.ATK));

        host.command(admin, "/spirit unlock SpirPoor");
        // A second unlock must not grant the starter points again.
        host.command(admin, "/spirit unlock SpirPoor"); // starter points only once
        // Six tries against five points: the sixth is refused, as the asserted 5 SPD points show.
        for (int i = 0; i < 6; i++) host.command(admin, "/spirit add_stat SpirPoor speed");
        assertEquals(0, data(p).availablePoints());
        assertEquals(5, data(p).stats().getAllocPoints(SpiritStats.Stat.SPD));

        host.command(admin, "/bakersim economy set SpirPoor 200");
        // The first point costs 100 of the 200.
        host.command(admin, "/spirit buy_point SpirPoor"); // 100
        host.command(admin, "/spirit buy_point SpirPoor"); // 150 > 100 left
        assertEquals(100, EconomyService.getBalance(p));
        // Only the successful purchase counts, in both points and purchases.
        assertEquals(1, data(p).availablePoints());
        assertEquals(1, data(p).attributePurchases());
    }

    @Test
    void booksCheckLevelOwnerAndFeedDuplicates() {
        ServerPlayer p = host.join("SpirPupil", 0);
        ServerPlayer other = host.join("SpirOther", 0);
        host.command(admin, "/spirit summon SpirPupil");
        host.command(admin, "/spirit summon SpirOther");

        host.command(admin, "/spirit give_skill_book SpirPupil brown_sugar_punch"); // power 70: Lv15
        ItemStack high = hold(p, ModItems.SPIRIT_SKILL_BOOK.get());
        // At level 1 the spirit is below the book's level, so nothing is learned and the book
        // stays in hand.
        shiftUse(p, high, spiritOf(p));
        assertFalse(data(p).loadout().isLearned(SpiritSkill.BROWN_SUGAR_PUNCH));
        assertEquals(1, high.getCount());

        host.command(admin, "/spirit give_skill_book SpirPupil jam_net"); // power 15: Lv1
        // Emptying the first book makes hold pick up the new one, since hold returns the first
        // matching stack.
        high.shrink(1); // thrown away
        ItemStack low = hold(p, ModItems.SPIRIT_SKILL_BOOK.get());
        // Used on another player's spirit, the book teaches neither spirit and is not consumed.
        shiftUse(p, low, spiritOf(other));
        assertFalse(data(p).loadout().isLearned(SpiritSkill.JAM_NET));
        assertFalse(data(other).loadout().isLearned(SpiritSkill.JAM_NET));
        assertEquals(1, low.getCount());

        shiftUse(p, low, spiritOf(p));
        assertEquals(1, data(p).loadout().getSkillLevel(SpiritSkill.JAM_NET));
        host.command(admin, "/spirit give_skill_book SpirPupil jam_net");
        // A book for a skill already known is fed into it instead of being learned again.
        shiftUse(p, hold(p, ModItems.SPIRIT_SKILL_BOOK.get()), spiritOf(p));
        assertEquals(1, data(p).loadout().getSkillFeedMap().get(SpiritSkill.JAM_NET)); // 1 of 10 toward Lv2
    }

    @Test
    void loadoutRefusesSameElementAndDoublePassive() {
        ServerPlayer p = host.join("SpirSlots", 0);
        // Unlocking alone gives a known wheat skill without summoning a spirit.
        host.command(admin, "/spirit unlock SpirSlots"); // knows 揉面冲撞 (wheat)
        host.command(admin, "/spirit learn_skill SpirSlots baguette_pierce"); // wheat too
        host.command(admin, "/spirit learn_passive SpirSlots fresh_from_oven");
        send(p, new SpiritSkillActionPacket(ActionType.EQUIP_ACTIVE, 0, "KNEAD_CHARGE"));
        // Refused because slot 0 already holds a skill of the same element.
        send(p, new SpiritSkillActionPacket(ActionType.EQUIP_ACTIVE, 1, "BAGUETTE_PIERCE"));
        send(p, new SpiritSkillActionPacket(ActionType.EQUIP_PASSIVE, 0, "FRESH_FROM_OVEN"));
        // The same passive cannot fill a second slot.
        send(p, new SpiritSkillActionPacket(ActionType.EQUIP_PASSIVE, 1, "FRESH_FROM_OVEN"));
        assertEquals(SpiritSkill.KNEAD_CHARGE, data(p).loadout().getActive(0));
        assertNull(data(p).loadout().getActive(1));
        assertEquals(SpiritPassive.FRESH_FROM_OVEN, data(p).loadout().getPassive(0));
        assertNull(data(p).loadout().getPassive(1));
    }

    @Test
    void fullBreadBallIsKeptThroughDeath() {
        ServerPlayer p = host.join("SpirMortal", 0);
        host.command(admin, "/spirit summon SpirMortal");
        // Capturing the spirit turns the empty ball in hand into a full one.
        shiftUse(p, new ItemStack(ModItems.BREAD_BALL_EMPTY.get()), spiritOf(p));
        // 1000 fall damage kills the player whatever their health.
        p.hurtServer(host.overworld, new DamageSource("fall"), 1000f);
        // The whole inventory is empty after death, even though the full ball is about to come
        // back.
        assertTrue(p.getInventory().isEmpty());

        // Respawning yields a new player object, so the ball is read from it and not from p.
        ServerPlayer back = p.standinRespawn();
        ItemStack ball = back.getMainHandItem();
        assertEquals(ModItems.BREAD_BALL_FULL.get(), ball.getItem());
        assertEquals(p.getUUID(), ball.get(ModDataComponents.BREAD_BALL_CONTENTS.get()).ownerId());
        // No item entity near the death spot, so the ball was not dropped as well as kept.
        assertTrue(host.overworld.getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(3)).isEmpty());
    }

    @Test
    void aFullBallThatFitsNowhereLiesOnTheGround() {
        ServerPlayer p = host.join("SpirPacked", 0);
        host.command(admin, "/spirit summon SpirPacked");
        // Slots 0–35 fill the main inventory, so the full ball has nowhere to go.
        for (int i = 0; i < 36; i++) p.getInventory().setItem(i, new ItemStack(Blocks.STONE));
        shiftUse(p, new ItemStack(ModItems.BREAD_BALL_EMPTY.get(), 2), spiritOf(p));
        // One empty ball of the two is used up, and the other stays in hand.
        assertEquals(1, p.getMainHandItem().getCount());
        // The full ball is dropped as an item entity beside the player.
        assertEquals(1, host.overworld.getEntitiesOfClass(ItemEntity.class, p.getBoundingBox().inflate(3),
                e -> e.getItem().is(ModItems.BREAD_BALL_FULL.get())).size());
    }

    @Test
    void breadBallCapturesReleasesAndIsWorn() {
        ServerPlayer p = host.join("SpirBall", 0);
        ServerPlayer thief = host.join("SpirThief", 0);
        host.command(admin, "/spirit summon SpirBall");
        BreadSpiritEntity spirit = spiritOf(p);

        ItemStack foreign = new ItemStack(ModItems.BREAD_BALL_EMPTY.get());
        // A ball used by someone other than the owner captures nothing.
        shiftUse(thief, foreign, spirit);
        assertTrue(spirit.isAlive());
        assertEquals(ModItems.BREAD_BALL_EMPTY.get(), thief.getMainHandItem().getItem());

        shiftUse(p, new ItemStack(ModItems.BREAD_BALL_EMPTY.get()), spirit);
        assertTrue(spirit.isRemoved());
        assertFalse(data(p).summoned());
        ItemStack full = p.getMainHandItem();
        assertEquals(ModItems.BREAD_BALL_FULL.get(), full.getItem());
        assertEquals(p.getUUID(), full.get(ModDataComponents.BREAD_BALL_CONTENTS.get()).ownerId());

        // someone else's ball neither releases nor can be worn
        ItemStack stolen = full.copy();
        thief.setItemInHand(InteractionHand.MAIN_HAND, stolen);
        thief.setShiftKeyDown(true);
        // A sneaking right-click on the floor is how a full ball releases its spirit.
        thief.standinRightClickBlock(new BlockPos(2, Host.FLOOR_Y, 2), Direction.UP);
        // The count is unchanged, so the thief's ball released nothing.
        assertEquals(1, stolen.getCount());
        CuriosInventory thiefCurios = (CuriosInventory) CuriosApi.getCuriosInventory(thief).orElseThrow();
        assertFalse(thiefCurios.tryEquip("spirit", 0, stolen));

        // Without the wait, the owner's release would fall inside the ball's use cooldown.
        host.tick(20); // the full ball's use cooldown
        p.setShiftKeyDown(true);
        p.standinRightClickBlock(new BlockPos(2, Host.FLOOR_Y, 2), Direction.UP);
        p.setShiftKeyDown(false);
        assertTrue(p.getMainHandItem().isEmpty());
        assertTrue(data(p).summoned());
        BreadSpiritEntity released = spiritOf(p);
        assertNotNull(released);
        // Lands within one block of the clicked block's centre at x 2.5.
        assertEquals(2.5, released.getX(), 1.0);
        // One tick for the light level to be worked out.
        host.tick(1);
        assertEquals(0, LambDynLights.standinLuminance(released)); // lights only while worn

        // worn: a new capture goes into the Curios "spirit" slot and rides the shoulder, the ground one is gone
        shiftUse(p, new ItemStack(ModItems.BREAD_BALL_EMPTY.get()), released);
        CuriosInventory curios = (CuriosInventory) CuriosApi.getCuriosInventory(p).orElseThrow();
        // A copy goes into the slot, and the hand is then cleared so only the worn ball remains.
        assertTrue(curios.tryEquip("spirit", 0, p.getMainHandItem().copy()));
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Forty ticks for the worn spirit to appear beside the owner.
        host.tick(40);
        var worn = host.overworld.getEntitiesOfClass(BreadSpiritEntity.class, p.getBoundingBox().inflate(3),
                e -> p.getUUID().equals(e.ownerUuid()) && e.isAlive());
        assertEquals(1, worn.size());
        assertTrue(worn.get(0).isEquippedInCurios());
        assertEquals(15, LambDynLights.standinLuminance(worn.get(0)));
        host.command(admin, "/spirit summon SpirBall"); // only a hint while worn
        // Still false, so the summon command did not summon while the ball is worn.
        assertFalse(data(p).summoned());

        // Emptying the slot takes the ball off, and within 40 ticks the shoulder spirit is
        // removed.
        curios.setEquippedCurio("spirit", 0, ItemStack.EMPTY);
        host.tick(40);
        assertTrue(worn.get(0).isRemoved());
    }
}
