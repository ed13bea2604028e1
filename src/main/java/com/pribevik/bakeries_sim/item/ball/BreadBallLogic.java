package com.pribevik.bakeries_sim.item.ball;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.curios.SpiritCuriosTicker;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.network.OpenPvpBetSelectPacket;
import com.pribevik.bakeries_sim.pve.challenge.ChallengeArenaManager;
import com.pribevik.bakeries_sim.pve.challenge.RealTimeBattleTicker;
import com.pribevik.bakeries_sim.registry.ModDataComponents;
import com.pribevik.bakeries_sim.registry.ModEntityTypes;
import com.pribevik.bakeries_sim.registry.ModItems;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;
import com.pribevik.bakeries_sim.spirit.service.SpiritService;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Static helpers for bread-ball item use.
 *
 * <ul>
 *   <li>{@link #captureSpirit}: empty ball + own spirit entity → full ball.</li>
 *   <li>{@link #releaseSpirit}: full ball → spirit spawned at a target position.</li>
 *   <li>{@link #openPvpInvite}: ball + another player → PvP bet selection screen.</li>
 * </ul>
 *
 * <p>Every release validates {@code contents.ownerId()} against the current
 * player, so a ball held by someone else is rejected without spawning
 * anything or consuming the ball.
 */
public final class BreadBallLogic {

    private BreadBallLogic() {}

    // ─────────────────────────── Capture ───────────────────────────

    /**
     * Empty ball captures the player's own spirit: the entity is discarded and
     * a full ball carrying a snapshot of its name and level takes its place.
     */
    public static InteractionResult captureSpirit(
            ItemStack ballStack, Player player,
            LivingEntity target, InteractionHand hand) {

        if (!(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
        if (!(target instanceof BreadSpiritEntity s)) return InteractionResult.PASS;

        UUID myUuid = sp.getUUID();
        // Owner check
        if (!myUuid.equals(s.ownerUuid())) {
            sp.sendSystemMessage(Component.literal(
                "§c这不是你的精灵，无法装入面包球。"));
            return InteractionResult.SUCCESS;
        }
        // A spirit in a real-time battle cannot be captured
        if (RealTimeBattleTicker.isInBattle(sp)) {
            sp.sendSystemMessage(Component.literal("§c精灵正在战斗中，无法装球！"));
            return InteractionResult.SUCCESS;
        }
        // Nor while the player is inside a challenge arena
        if (ChallengeArenaManager.hasArena(sp)) {
            sp.sendSystemMessage(Component.literal("§c你正在战斗结界中，无法装球！"));
            return InteractionResult.SUCCESS;
        }
        // Snapshot data before discarding the entity
        SpiritPlayerData data = sp.getData(ModDataAttachments.SPIRIT_DATA);
        String spiritName = data.customName().isEmpty()
            ? "面包小子" : data.customName();
        int level = data.level();

        // Discard the entity + clear active flags.
        s.discard();
        data.setSummoned(false);
        data.setSpiritUuid(null);
        sp.setData(ModDataAttachments.SPIRIT_DATA, data);

        // A single empty ball is swapped for the full ball; from a larger
        // stack one ball is taken and the full ball goes to the inventory
        // (dropped if the inventory is full).
        ItemStack fullBall = new ItemStack(ModItems.BREAD_BALL_FULL.get());
        CapturedSpiritData contents = new CapturedSpiritData(
            myUuid, myUuid, sp.getName().getString(), spiritName, level);
        fullBall.set(ModDataComponents.BREAD_BALL_CONTENTS.get(), contents);

        if (ballStack.getCount() == 1) {
            sp.setItemInHand(hand, fullBall);
        } else {
            ballStack.shrink(1);
            if (!sp.getInventory().add(fullBall)) {
                sp.drop(fullBall, false);
            }
        }

        // The full ball carries a 20-tick cooldown so the player sees the
        // cooldown sweep; the empty ball stack keeps no cooldown.
        sp.getCooldowns().addCooldown(fullBall, 20);

        sp.sendSystemMessage(Component.literal(
            "§a已把「" + spiritName + "」装入面包球。"));
        BakeriesSimulation.LOGGER.info(
            "[BakeriesSim] [v1.311.58] Player {} captured spirit into ball (lv.{}) [full-ball cooldown 20t applied]",
            sp.getName().getString(), level);
        return InteractionResult.SUCCESS;
    }

    // ─────────────────────────── Release ───────────────────────────

    /**
     * Full ball releases the captured spirit at a pre-resolved
     * {@code targetPos}; the caller computes the position.
     *
     * <p>Refuses to release if the ball is empty or if
     * {@code contents.ownerId()} differs from the current player.
     */
    public static InteractionResult releaseSpirit(
            ItemStack ballStack, Player player,
            InteractionHand hand, Vec3 targetPos) {

        if (!(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;

        var contents = ballStack.get(ModDataComponents.BREAD_BALL_CONTENTS.get());
        if (contents == null) {
            sp.sendSystemMessage(Component.literal("§c这个球是空的。"));
            return InteractionResult.SUCCESS;
        }
        if (!sp.getUUID().equals(contents.ownerId())) {
            sp.sendSystemMessage(Component.literal(
                "§c这不是你的精灵球，无法释放（拥有者："
                + contents.ownerName() + "）。"));
            return InteractionResult.SUCCESS;
        }

        SpiritPlayerData data = sp.getData(ModDataAttachments.SPIRIT_DATA);

        // If the player already has a scene-side spirit, refuse, otherwise we'd
        // create two siblings sharing the same per-player SpiritPlayerData.
        if (data.summoned() && SpiritService.findSpirit(sp, data) != null) {
            sp.sendSystemMessage(Component.literal(
                "§c你已经召唤过精灵了，无法重复释放。"));
            return InteractionResult.SUCCESS;
        }

        ServerLevel level = sp.level();

        // Skip release while an equipped (floating) spirit is alive.
        UUID equippedUuid = SpiritCuriosTicker.getEquippedSpiritUuid(sp.getUUID());
        if (equippedUuid != null) {
            var eq = level.getEntity(equippedUuid);
            if (eq instanceof BreadSpiritEntity bs && bs.isAlive()) {
                sp.sendSystemMessage(Component.literal(
                    "§c你的面包精灵正佩戴在饰品栏（悬浮态），无法再释放一只。"
                    + "摘下面包球即可让它落地。"));
                return InteractionResult.SUCCESS;
            }
        }

        BreadSpiritEntity spirit = ModEntityTypes.BREAD_SPIRIT.get()
            .create(level, EntitySpawnReason.COMMAND);
        if (spirit == null) {
            sp.sendSystemMessage(Component.literal("§c精灵实体创建失败。"));
            return InteractionResult.SUCCESS;
        }
        spirit.configure(sp.getUUID(), data.skinId(), false);
        spirit.snapTo(targetPos.x, targetPos.y, targetPos.z, sp.getYRot(), 0f);
        if (!level.addFreshEntity(spirit)) {
            sp.sendSystemMessage(Component.literal("§c目标位置无法生成精灵（有阻挡）。"));
            return InteractionResult.SUCCESS;
        }
        data.setSummoned(true);
        // Ensure hidden=false so the released spirit is rendered.
        data.setHidden(false);
        data.setSpiritUuid(spirit.getUUID());
        sp.setData(ModDataAttachments.SPIRIT_DATA, data);

        if (ballStack.getCount() == 1) {
            sp.setItemInHand(hand, ItemStack.EMPTY);
        } else {
            ballStack.shrink(1);
        }

        sp.sendSystemMessage(Component.literal(
            "§a已释放「" + contents.spiritName() + "」到目标位置。"));
        BakeriesSimulation.LOGGER.info(
            "[BakeriesSim] [v1.310.63] Player {} released spirit from ball at ({},{},{})",
            sp.getName().getString(), targetPos.x, targetPos.y, targetPos.z);

        return InteractionResult.SUCCESS;
    }

    // ─────────────────────────── PvP invite ───────────────────────────

    /**
     * Ball used on another player → opens the PvP bet selection screen for
     * the challenger.
     *
     * <p>Checks:
     * <ul>
     *   <li>target is not the challenger</li>
     *   <li>both players have a spirit released on the field</li>
     *   <li>neither player is in a battle or a challenge arena</li>
     * </ul>
     *
     * <p>On success an {@link OpenPvpBetSelectPacket} is sent to the
     * challenger; on failure a chat message explains why.
     *
     * @return SUCCESS (event consumed) or PASS (vanilla continues)
     */
    public static InteractionResult openPvpInvite(
            ItemStack ballStack, Player challenger,
            LivingEntity target, InteractionHand hand) {
        if (!(challenger instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;
        if (!(target instanceof ServerPlayer targetPlayer)) return InteractionResult.PASS;
        if (sp.getUUID().equals(targetPlayer.getUUID())) return InteractionResult.PASS;

        SpiritPlayerData chalData = sp.getData(ModDataAttachments.SPIRIT_DATA);
        if (!chalData.summoned() || SpiritService.findSpirit(sp, chalData) == null) {
            sp.sendSystemMessage(Component.literal(
                "§c请先释放精灵到场上再发起决斗。"));
            return InteractionResult.SUCCESS;
        }
        if (RealTimeBattleTicker.isInBattle(sp)
            || ChallengeArenaManager.hasArena(sp)) {
            sp.sendSystemMessage(Component.literal("§c你正在战斗中，无法发起决斗。"));
            return InteractionResult.SUCCESS;
        }
        if (RealTimeBattleTicker.isInBattle(targetPlayer)
            || ChallengeArenaManager.hasArena(targetPlayer)) {
            sp.sendSystemMessage(Component.literal("§c对方正在战斗中，无法发起决斗。"));
            return InteractionResult.SUCCESS;
        }
        SpiritPlayerData targetData = targetPlayer.getData(ModDataAttachments.SPIRIT_DATA);
        if (!targetData.summoned() || SpiritService.findSpirit(targetPlayer, targetData) == null) {
            sp.sendSystemMessage(Component.literal("§c对方尚未释放精灵到场上。"));
            return InteractionResult.SUCCESS;
        }

        OpenPvpBetSelectPacket pkt = new OpenPvpBetSelectPacket(
            targetPlayer.getUUID(), targetPlayer.getName().getString());
        PacketDistributor.sendToPlayer(sp, pkt);
        return InteractionResult.SUCCESS;
    }
}
