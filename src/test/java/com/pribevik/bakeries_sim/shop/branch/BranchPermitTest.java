/*
 * Tests permits, claimed shops and branches in one Host world that every test shares. It covers
 * claiming by permit, buying licences for money, stored licences that survive a save and load, the
 * chain gate, the distance rule between claims, and protection of a claim's blocks. Test 1 makes
 * BranchOwner's second branch, test 2 gives it a register, and test 3 reads its name and adds a
 * third. The tests without Order run after those three. No order is set among them, so each sets
 * up its own blocks and balances.
 */
package com.pribevik.bakeries_sim.shop.branch;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.client.screen.ShopClaimNameScreen;
import com.pribevik.bakeries_sim.economy.EconomyService;
import com.pribevik.bakeries_sim.network.BuyBranchLicensePacket;
import com.pribevik.bakeries_sim.network.CreateBranchAtPlayerPacket;
import com.pribevik.bakeries_sim.registry.ModItems;
import com.renyigesai.bakeries.BakeriesMod;
import com.renyigesai.bakeries.common.init.BakeriesBlocks;

import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import standin.Host;

/**
 * Shop permits, claimed shops and branches: a player claims a main shop with the permit, binds its register, buys a
 * licence and opens a branch. Tests 1-3 follow BranchOwner (the client half's player) in order; the others use
 * BranchRival's claim, made by the GM command.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BranchPermitTest {
    private static final int Y = Host.FLOOR_Y;
    private static Host host;
    private static ServerPlayer owner;      // the client half's player
    private static ServerPlayer stranger;
    private static ServerPlayer rival;      // owns a claim made by the GM command, around RIVAL
    /**
     * All rival positions are offsets from this center: offset 10 along z is still the claim's
     * last row, and 11 is outside it.
     */
    private static final BlockPos RIVAL = new BlockPos(0, Y, -40);

    @BeforeAll
    static void start() {
        host = Host.start(BakeriesMod.class, BakeriesSimulation.class);
        // All three join at permission level 4, so each can run the GM commands; the tests still
        // check what the player rules refuse.
        owner = host.join("BranchOwner", 4);
        stranger = host.join("BranchStranger", 4);
        rival = host.join("BranchRival", 4);
        // Run by owner but made for BranchRival, so the rival owns a claim at RIVAL before any
        // test runs.
        host.command(owner, "/bakersim phase2 branch_create BranchRival " + cmdPos(RIVAL));
    }

    @AfterAll
    static void stop() {
        host.stop();
    }

    /**
     * Gives the three coordinates separated by spaces, as the commands take them; RIVAL becomes 0,
     * then Y's value, then -40.
     */
    private static String cmdPos(BlockPos p) {
        return p.getX() + " " + p.getY() + " " + p.getZ();
    }

    /**
     * Looks only at log lines from index from onward, so messages from earlier steps or tests
     * can't satisfy the check. Callers pass in the log size they took before the step.
     */
    private static boolean heard(ServerPlayer p, int from, String part) {
        return p.standinLog().subList(from, p.standinLog().size()).stream().anyMatch(l -> l.contains(part));
    }

    private static int permitsHeld(ServerPlayer p) {
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            if (p.getInventory().getItem(i).is(ModItems.BRANCH_LICENSE.get())) n += p.getInventory().getItem(i).getCount();
        }
        return n;
    }

    /**
     * Keeps the saved branches in their stored order, which the tests depend on when they read
     * entries by index.
     */
    private static List<StoreBranch> branchesOf(ServerPlayer p) {
        UUID id = p.getUUID();
        return StoreBranchSavedData.get(host.overworld).branches().stream().filter(b -> b.ownerUuid().equals(id)).toList();
    }

    private static void selectPermit() {
        // Only the hotbar, slots 0 to 8, is searched. The loop does not break, so the last slot
        // holding a permit wins; with no permit the selection is left as it was.
        for (int i = 0; i < 9; i++) {
            if (owner.getInventory().getItem(i).is(ModItems.BRANCH_LICENSE.get())) owner.getInventory().setSelectedSlot(i);
        }
    }

    /** Shift+right-click on the ground with the permit in hand, type a name in the screen that opens, confirm. */
    private static void activatePermit(BlockPos ground, String name) {
        // Stone ensures there is a solid block to click at the target.
        host.overworld.setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        selectPermit();
        owner.snapTo(ground.getX() + 0.5, Y + 1, ground.getZ() + 2.5, 0, 0);
        owner.setShiftKeyDown(true);
        owner.standinRightClickBlock(ground, Direction.UP);
        owner.setShiftKeyDown(false);
        // Test 2 also calls this for activations it expects to be refused, and this check still
        // passes. So the screen opens at the click, and the refusal comes after the name is
        // confirmed.
        ShopClaimNameScreen screen = assertInstanceOf(ShopClaimNameScreen.class, Minecraft.getInstance().screen);
        screen.standinType(name);
        assertTrue(screen.standinClick("确认激活"));
        // Two ticks let the confirm packet go to the server and its reply come back.
        host.tick(2);
    }

    private static void buyLicence(BlockPos cash) {
        // The licence is asked for through the register at cash; the tests set that register's
        // growth by command before buying.
        ClientPacketDistributor.sendToServer(BuyBranchLicensePacket.of(cash));
        host.tick(2);
    }

    @Test
    @Order(1)
    void mainShopOpensABranchWithABoughtLicence() {
        // the main shop and its register by the GM commands (ShopBindingTest claims and binds one as a player)
        BlockPos mainCenter = new BlockPos(-12, Y, 0);
        BlockPos cash = mainCenter.offset(2, 1, 0);
        host.overworld.setBlock(cash, BakeriesBlocks.CASH_REGISTER_COMPUTER.get().defaultBlockState(), 3);
        host.command(owner, "/bakersim phase2 branch_create BranchOwner " + cmdPos(mainCenter));
        // Binding by command ties this register to BranchOwner's main shop, the shop the licence
        // packet names.
        host.command(owner, "/bakersim phase2 bind_cash_register " + cmdPos(cash) + " BranchOwner");

        // a flagship main shop (5★Lv10) and enough money: the licence costs the base price
        host.command(owner, "/bakeries growth set " + cmdPos(cash) + " 5 10");
        host.command(owner, "/bakersim economy set BranchOwner 100000");
        buyLicence(cash);
        assertEquals(100000 - BranchLicenseService.BASE_PRICE_RMB, EconomyService.getBalance(owner));
        assertEquals(2, permitsHeld(owner), "the one granted at login and the bought one");

        BlockPos branchCenter = new BlockPos(12, Y, 0);
        // (12, Y, 0) is 24 blocks from the main center at (-12, Y, 0); activating there adds a
        // second claim and uses up one permit.
        activatePermit(branchCenter, "Bread Two");
        assertEquals(2, branchesOf(owner).size());
        // Index 1 is the newer branch; the main shop is index 0.
        assertEquals(branchCenter, branchesOf(owner).get(1).center());
        assertEquals(1, permitsHeld(owner));
    }

    @Test
    @Order(2)
    void activationIsRefusedByTheChainGateInsideOrNearAClaimAndKeepsThePermit() {
        // The log size before the first refusal; every heard check in this test looks from here
        // on.
        int seen = owner.standinLog().size();
        // the permit can't be thrown away
        selectPermit();
        // Tries to throw away the selected permit, which must stay in the inventory.
        owner.standinDropSelected(true);
        assertEquals(1, permitsHeld(owner));

        // "Bread Two" has no register yet (0★): the chain gate refuses any further shop
        activatePermit(new BlockPos(0, Y, 20), "Bread Three");
        // Still two branches: no claim is made, and the log carries the chain-gate message.
        assertEquals(2, branchesOf(owner).size());
        assertTrue(heard(owner, seen, "链式解锁"), owner.standinLog().toString());

        // A register one block above Bread Two's center is raised to 5 stars level 10, so the
        // chain gate no longer blocks the next two tries; those fail only because of where they
        // are.
        BlockPos cash2 = branchesOf(owner).get(1).center().above();
        host.overworld.setBlock(cash2, BakeriesBlocks.CASH_REGISTER_COMPUTER.get().defaultBlockState(), 3);
        host.command(owner, "/bakeries growth set " + cmdPos(cash2) + " 5 10");
        activatePermit(RIVAL, "Bread Three");                       // inside the rival's claim
        assertTrue(heard(owner, seen, "BranchRival"), owner.standinLog().toString());
        // Trace: RIVAL's z is -40 and its claim reaches z = -30, so z = -25 leaves a gap of 5
        // blocks.
        activatePermit(RIVAL.offset(0, 0, 15), "Bread Three");      // 5 blocks from its border (< 10)
        assertTrue(heard(owner, seen, "仅 5 格"), owner.standinLog().toString());
        assertEquals(2, branchesOf(owner).size());
        assertEquals(1, permitsHeld(owner), "a refused activation keeps the permit");
    }

    @Test
    @Order(3)
    void branchAtPlayerSpendsAStoredLicenceThatSurvivesAReload() {
        BlockPos spot = new BlockPos(0, Y, 50);
        // Stone under the spot gives the player a solid block to stand on there.
        host.overworld.setBlock(spot, Blocks.STONE.defaultBlockState(), 3);
        BlockPos cash = spot.offset(2, 1, 0);
        host.overworld.setBlock(cash, BakeriesBlocks.CASH_REGISTER_COMPUTER.get().defaultBlockState(), 3);
        // The owner stands on the spot with feet at Y+1, and the branch made below is centered on
        // that block, spot.above().
        owner.snapTo(spot.getX() + 0.5, Y + 1, spot.getZ() + 0.5, 0, 0);
        int before = branchesOf(owner).size();

        // The owner still holds one permit item from test 2, yet no branch is made. This packet
        // draws on the stored licence count in BranchLicenseSavedData, which is 0 here.
        ClientPacketDistributor.sendToServer(CreateBranchAtPlayerPacket.of(cash));
        host.tick(2);
        assertEquals(before, branchesOf(owner).size(), "no stored licence: no branch");

        host.command(owner, "/bakersim phase2 branch_license grant BranchOwner 2");
        var storage = host.overworld.getDataStorage();
        // Saving the data storage and loading the result back checks that stored licences and
        // branch names are written out and read in again.
        storage.load(storage.save());                                // the world is saved and loaded again
        assertEquals(2, BranchLicenseSavedData.get(host.overworld).permits(owner.getUUID()));
        assertEquals("Bread Two", branchesOf(owner).get(1).name(), "the name typed at activation survives the reload");

        ClientPacketDistributor.sendToServer(CreateBranchAtPlayerPacket.of(cash));
        host.tick(2);
        assertEquals(before + 1, branchesOf(owner).size());
        // The new branch sits at index before, right after BranchOwner's earlier ones; one of the
        // two stored licences is spent.
        StoreBranch made = branchesOf(owner).get(before);
        assertEquals(spot.above(), made.center());
        assertEquals(1, BranchLicenseSavedData.get(host.overworld).permits(owner.getUUID()));
    }

    @Test
    void licencePriceNeedsAFlagshipShopAndMoneyAndGrowsWithBranches() {
        // A register three blocks along x from the rival center. It is never bound; its growth,
        // set below, decides whether the purchase passes.
        BlockPos cash = RIVAL.offset(3, 1, 0);
        host.overworld.setBlock(cash, BakeriesBlocks.CASH_REGISTER_COMPUTER.get().defaultBlockState(), 3);
        host.command(owner, "/bakersim economy set BranchRival 100000");
        int held = permitsHeld(rival);

        host.command(rival, "/bakersim phase2 branch_license buy");  // shop still 0★
        // Refused: neither the balance nor the permit count changes.
        assertEquals(100000, EconomyService.getBalance(rival));
        assertEquals(held, permitsHeld(rival));

        host.command(owner, "/bakeries growth set " + cmdPos(cash) + " 5 10");
        host.command(owner, "/bakersim economy set BranchRival 29999");
        host.command(rival, "/bakersim phase2 branch_license buy");  // one short of the price
        assertEquals(29999, EconomyService.getBalance(rival));
        assertEquals(held, permitsHeld(rival));

        host.command(owner, "/bakersim economy set BranchRival 100000");
        host.command(rival, "/bakersim phase2 branch_license buy");
        // The licence cost 30000, so 29999 was one short. The balance goes from 100000 to 70000
        // and the rival holds one more permit.
        assertEquals(100000 - 30000, EconomyService.getBalance(rival));
        assertEquals(held + 1, permitsHeld(rival));

        // A second rival claim 40 blocks further along -z, at z = -80, brings the rival's branch
        // count to 2.
        host.command(owner, "/bakersim phase2 branch_create BranchRival 0 " + Y + " -80");
        List<String> got = host.command(owner, "/bakersim phase2 branch_license status BranchRival");
        // The status line must report branches=2 and nextPrice=120000 together; 120000 is four
        // times the 30000 just paid.
        assertTrue(got.stream().anyMatch(l -> l.contains("branches=2") && l.contains("nextPrice=120000")), got.toString());

        // the new branch is 0★: the chain gate refuses a third one and the stored licence stays
        host.command(owner, "/bakersim phase2 branch_license grant BranchRival 1");
        got = host.command(owner, "/bakersim phase2 branch_create_permit BranchRival 0 " + Y + " -120");
        assertTrue(got.toString().contains("链式解锁"), got.toString());
        // Refused, so the one stored licence granted above is still there.
        assertEquals(1, BranchLicenseSavedData.get(host.overworld).permits(rival.getUUID()));
    }

    @Test
    void aPermitThatFitsNowhereLiesOnTheGround() {
        // Fills slots 0 to 35 and the off hand with stone. This also overwrites any permit from
        // login, so the bought permit has no free slot.
        for (int i = 0; i < 36; i++) stranger.getInventory().setItem(i, new ItemStack(Blocks.STONE));
        stranger.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Blocks.STONE));
        host.command(stranger, "/bakersim phase2 branch_license buy");  // no shop yet: the first permit is free
        // The purchase still goes through: no permit is in the inventory, and exactly one permit
        // item entity lies within 3 blocks of the stranger.
        assertEquals(0, permitsHeld(stranger));
        assertEquals(1, host.overworld.getEntitiesOfClass(ItemEntity.class, stranger.getBoundingBox().inflate(3),
                e -> e.getItem().is(ModItems.BRANCH_LICENSE.get())).size());
    }

    @Test
    void strangerCannotBreakPlaceOrBlowUpBlocksInAClaim() {
        // Stone and a glass rack inside the claim, and a block at +11 along z, one past the
        // claim's last row at +10.
        BlockPos stone = RIVAL.offset(-3, 1, 2);
        BlockPos rack = RIVAL.offset(-3, 1, 4);
        BlockPos outside = RIVAL.offset(0, 1, 11);
        host.overworld.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        host.overworld.setBlock(rack, BakeriesBlocks.GLASS_BREAD_RACK.get().defaultBlockState(), 3);
        host.overworld.setBlock(outside, Blocks.STONE.defaultBlockState(), 3);
        stranger.snapTo(RIVAL.getX() + 0.5, Y + 1, RIVAL.getZ() + 6.5, 0, 0);
        // The log size before the first refused break.
        int seen = stranger.standinLog().size();

        // Both left-clicks return false and both blocks stay in place.
        assertFalse(stranger.standinLeftClickBlock(stone, Direction.UP));
        assertFalse(stranger.standinLeftClickBlock(rack, Direction.UP));
        assertTrue(host.overworld.getBlockState(stone).is(Blocks.STONE));
        assertTrue(host.overworld.getBlockState(rack).is(BakeriesBlocks.GLASS_BREAD_RACK.get()));
        assertTrue(heard(stranger, seen, "无法搬走"), stranger.standinLog().toString());
        BlockPos placed = RIVAL.offset(-2, 1, 2);
        // Placing as the stranger is refused and the spot stays air.
        assertFalse(host.overworld.standinPlaceBlock(placed, Blocks.STONE.defaultBlockState(), Blocks.STONE.defaultBlockState(), stranger));
        assertTrue(host.overworld.getBlockState(placed).isAir());

        assertTrue(stranger.standinLeftClickBlock(outside, Direction.UP), "outside the claim anyone may break");
        // The outside block is restored after the stranger broke it, so the blast below has a
        // block to destroy there.
        host.overworld.setBlock(outside, Blocks.STONE.defaultBlockState(), 3);
        BlockPos edge = RIVAL.offset(0, 1, 10);                      // the claim's last row
        host.overworld.setBlock(edge, Blocks.STONE.defaultBlockState(), 3);
        // The blast is centered at edge z + 1.0, the face that edge and outside share, with power
        // 1.2 and no source entity; only the block outside the claim is destroyed.
        host.overworld.standinExplode(null, edge.getX() + 0.5, edge.getY() + 0.5, edge.getZ() + 1.0, 1.2f);
        assertTrue(host.overworld.getBlockState(edge).is(Blocks.STONE));
        assertTrue(host.overworld.getBlockState(outside).isAir());

        // The claim's owner, rival, can break the same stone the stranger could not.
        assertTrue(rival.standinLeftClickBlock(stone, Direction.UP), "the owner may break");
        assertTrue(host.overworld.getBlockState(stone).isAir());
    }
}
