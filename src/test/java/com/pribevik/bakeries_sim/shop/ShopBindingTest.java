/*
 * Tests, in a fixed order, how shops are claimed and how cash registers are bound to them, all on
 * one Host with one owner, one intruder and one admin. The owner's permit claim at CENTER, named
 * "Crumb", and the register bound at CASH in the first test are the state the later tests build
 * on. Binding is read back through ShopBindingService and also through the data attachment on the
 * register's block entity. The last test clears the service's runtime owner map and then checks
 * that clicking a register again brings rack tagging back.
 */
package com.pribevik.bakeries_sim.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.client.screen.ShopClaimNameScreen;
import com.pribevik.bakeries_sim.client.shop.ShopCustomClientCache;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.menu.BakeriesCashRegisterMenu;
import com.pribevik.bakeries_sim.registry.ModBlocks;
import com.pribevik.bakeries_sim.registry.ModItems;
import com.pribevik.bakeries_sim.shop.branch.StoreBranch;
import com.pribevik.bakeries_sim.shop.branch.StoreBranchSavedData;
import com.renyigesai.bakeries.BakeriesMod;
import com.renyigesai.bakeries.common.init.BakeriesBlocks;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.Host;

/** A player claims a shop plot with the permit and binds a Bakeries cash register to it by Shift+right-click. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ShopBindingTest {
    /**
     * This is the ground block the permit is used on. The resulting plot contains CASH, (-7, y, 5)
     * and (-5, y, 5), but not (21, y, -19).
     */
    private static final BlockPos CENTER = new BlockPos(0, Host.FLOOR_Y, 0);
    private static final BlockPos CASH = new BlockPos(7, Host.FLOOR_Y + 1, -6);
    // ShopBindingService keeps register owners in a static map for the JVM: positions no other class uses.
    private static Host host;
    private static ServerPlayer owner;
    private static ServerPlayer intruder;
    private static ServerPlayer admin;

    @BeforeAll
    static void start() {
        host = Host.start(BakeriesMod.class, BakeriesSimulation.class);
        // The owner and intruder join with 0 and the admin with 4. Only the admin sends commands
        // in this class.
        owner = host.join("ShopOwner", 0);
        intruder = host.join("ShopIntruder", 0);
        admin = host.join("ShopAdmin", 4);
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    private static BlockPos placeRegister(BlockPos pos) {
        host.overworld.setBlock(pos, BakeriesBlocks.CASH_REGISTER_COMPUTER.get().defaultBlockState(), 3);
        return pos;
    }

    /**
     * Shift is held for this one click only. The finally block releases it even if the click
     * throws, so later plain clicks are not made while sneaking.
     */
    private static InteractionResult shiftClick(ServerPlayer player, BlockPos pos) {
        player.setShiftKeyDown(true);
        try {
            return player.standinRightClickBlock(pos, Direction.UP);
        } finally {
            player.setShiftKeyDown(false);
        }
    }

    @Test
    @Order(1)
    void ownerClaimsPlotWithPermitAndBindsRegister() {
        assertTrue(owner.getMainHandItem().is(ModItems.BRANCH_LICENSE.get()), "login grants the permit");
        // With the permit in hand, shift-clicking the ground opens the naming screen instead of
        // claiming right away.
        shiftClick(owner, CENTER);
        assertInstanceOf(ShopClaimNameScreen.class, Minecraft.getInstance().screen);
        Minecraft.getInstance().standinType("Crumb");
        Minecraft.getInstance().standinKey(257);
        // The two ticks let the typed name reach the server and the claim be made.
        host.tick(2);
        assertFalse(ShopCustomClientCache.lines().isEmpty(), "the specials list reached the client at login");

        StoreBranchSavedData branches = StoreBranchSavedData.get(host.overworld);
        // Finding the claim by CASH confirms the plot covers the spot where the register goes
        // next.
        Optional<StoreBranch> claim = branches.findAnyContaining(host.overworld.dimension(), CASH);
        assertTrue(claim.isPresent(), owner.standinLog().toString());
        assertEquals(owner.getUUID(), claim.get().ownerUuid());
        assertEquals("Crumb", claim.get().name());
        assertTrue(owner.getMainHandItem().isEmpty(), "the permit is used up");

        placeRegister(CASH);
        // This binds the register in the owner's own plot and opens its menu, which the check on
        // containerMenu below confirms.
        shiftClick(owner, CASH);

        // The binding is checked in the service's owner lookup and in the attachment saved on the
        // register's block entity.
        assertEquals(Optional.of(owner.getUUID()), ShopBindingService.cashRegisterOwner(host.overworld, CASH));
        ShopBindingData saved = host.overworld.getBlockEntity(CASH).getData(ModDataAttachments.SHOP_BINDING);
        assertEquals(owner.getUUID(), saved.ownerUuid());
        assertEquals(List.of(7, Host.FLOOR_Y + 1, -6), List.of(saved.cashX(), saved.cashY(), saved.cashZ()));
        assertEquals(1, ShopBindingService.countCashRegistersInClaim(host.overworld, claim.get()));
        assertTrue(owner.getData(ModDataAttachments.PLAYER_DATA).hasBoundFirstShop());
        assertInstanceOf(BakeriesCashRegisterMenu.class, owner.containerMenu);
        // Closed here so the next test starts with no menu open.
        owner.closeContainer();
    }

    @Test
    @Order(2)
    void registerBindingRefusesOtherOwnersSecondRegistersAndOpenGround() {
        UUID ownerId = owner.getUUID();
        // Someone else's plot: the register stays the owner's and no menu opens.
        InteractionResult r = shiftClick(intruder, CASH);
        // The intruder's click on the owner's register is refused, and the intruder does not take
        // it over.
        assertInstanceOf(InteractionResult.Fail.class, r);
        assertEquals(Optional.of(ownerId), ShopBindingService.cashRegisterOwner(host.overworld, CASH));
        assertFalse(intruder.containerMenu instanceof BakeriesCashRegisterMenu);
        // The refusal message names the plot, "Crumb", inside brackets.
        assertTrue(intruder.standinLog().stream().anyMatch(l -> l.contains("【Crumb】")), intruder.standinLog().toString());

        // One register per plot: a second one in the owner's own plot is not bound.
        BlockPos second = placeRegister(new BlockPos(-7, Host.FLOOR_Y + 1, 5));
        shiftClick(owner, second);
        assertEquals(Optional.empty(), ShopBindingService.cashRegisterOwner(host.overworld, second));
        assertFalse(owner.containerMenu instanceof BakeriesCashRegisterMenu);

        // Outside every plot: refused.
        BlockPos outside = placeRegister(new BlockPos(21, Host.FLOOR_Y + 1, -19));
        shiftClick(owner, outside);
        assertEquals(Optional.empty(), ShopBindingService.cashRegisterOwner(host.overworld, outside));

        // Without Shift nothing is bound.
        owner.standinRightClickBlock(second, Direction.UP);
        assertEquals(Optional.empty(), ShopBindingService.cashRegisterOwner(host.overworld, second));

        // The GM command binds only real registers.
        List<String> got = host.command(admin, "/bakersim phase2 bind_cash_register 5 " + Host.FLOOR_Y + " 5 ShopIntruder");
        assertTrue(got.stream().anyMatch(l -> l.contains("不是 Bakeries 原收银电脑")), got.toString());
        // The admin command binds this register to the intruder even though it lies outside every
        // plot. The player click above left it unbound.
        host.command(admin, "/bakersim phase2 bind_cash_register 21 " + (Host.FLOOR_Y + 1) + " -19 ShopIntruder");
        assertEquals(Optional.of(intruder.getUUID()), ShopBindingService.cashRegisterOwner(host.overworld, outside));
    }

    @Test
    @Order(4)
    void redLanternsDoNotCountAgainstTheSofaLimit() {
        // The lantern is at CASH-2 and a sofa at CASH-3. If the lantern counted toward the limit,
        // placing another sofa would be refused and the check below would fail.
        host.overworld.setBlock(CASH.offset(-2, 0, 0), ModBlocks.RED_LANTERN.get().defaultBlockState(), 3);
        host.overworld.setBlock(CASH.offset(-3, 0, 0), BakeriesBlocks.SOFA_RED.get().defaultBlockState(), 3);
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BakeriesBlocks.SOFA_RED.get()));
        owner.standinRightClickBlock(CASH.offset(-4, -1, 0), Direction.UP);   // the 2nd sofa of the 2 a Lv1 shop has
        assertTrue(host.overworld.getBlockState(CASH.offset(-4, 0, 0)).is(BakeriesBlocks.SOFA_RED.get()), owner.standinLog().toString());
    }

    @Test
    @Order(5)
    void afterARestartAnUpstairsRegisterTheOwnerUsesLetsRacksBeTaggedAgain() throws Exception {
        // Removing CASH leaves the register placed next as the owner's only one.
        host.overworld.setBlock(CASH, Blocks.AIR.defaultBlockState(), 3);
        // Six blocks up is beyond that scan, so after the restart only a click can register it
        // again.
        BlockPos upstairs = placeRegister(CASH.above(6));      // the login scan looks 4 blocks up and down only
        shiftClick(owner, upstairs);
        owner.closeContainer();
        // Clears the static map by reflection, leaving only the saved attachments.
        var runtime = ShopBindingService.class.getDeclaredField("CASH_OWNERS");
        runtime.setAccessible(true);
        ((Map<?, ?>) runtime.get(null)).clear();    // what a server restart leaves

        BlockPos rack = new BlockPos(-5, Host.FLOOR_Y + 1, 5);
        host.overworld.setBlock(rack, BakeriesBlocks.GLASS_BREAD_RACK.get().defaultBlockState(), 3);
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SHOP_TAG.get()));
        // The tag click after the restart is refused, because no register is counted for the owner
        // yet.
        shiftClick(owner, rack);
        assertFalse(ShopBindingService.isShopActive(host.overworld, rack), "the restart left no register counted yet");
        shiftClick(owner, upstairs);                             // as the refusal says
        owner.closeContainer();
        // The second tag attempt follows the click on the upstairs register and makes the shop
        // active.
        shiftClick(owner, rack);
        assertTrue(ShopBindingService.isShopActive(host.overworld, rack), owner.standinLog().toString());
    }
}
