/*
 * Challenge tickets that, when used on the player's own spirit through the base class, summon an
 * NPC spirit and start a real-time fight. applyToSpirit refuses with a red message if the player
 * already has an arena or leftover challenge NPCs are nearby. Otherwise it builds an NPC profile
 * from the ticket tier and the spirit level stored in the player's data, and tries up to 8 random
 * spawn points. After a successful spawn it configures the NPC against the player's spirit,
 * creates the arena, switches the player's spirit into combat and hands everything to the battle
 * ticker. Refusals start with "§c", so no ticket is used; success returns a green message and one
 * ticket is used. Four nested subclasses fix only the tier and the display name.
 */
package com.pribevik.bakeries_sim.item.pve;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.pve.challenge.ChallengeArenaManager;
import com.pribevik.bakeries_sim.pve.challenge.ChallengeNpcFactory;
import com.pribevik.bakeries_sim.pve.challenge.OrphanedNpcCleaner;
import com.pribevik.bakeries_sim.pve.challenge.RealTimeBattleTicker;
import com.pribevik.bakeries_sim.registry.ModEntityTypes;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;

import java.util.Random;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * 挑战券通用道具基类。右键自家精灵触发 NPC 召唤并开始战斗。
 *
 * <p>4 档子类 {@link Novice} / {@link Intermediate} / {@link Advanced} / {@link Master}
 * 只覆盖 {@link #ticketTier()} + {@link Item#getName(ItemStack)}。
 */
public abstract class ChallengeTicketItem extends AbstractSpiritUseItem {

    /**
     * The maximum stack size, applied to the properties in the constructor.
     */
    public static final int STACK = 16;
    /**
     * This hides the base class's MSG_ERR with a bare "§c"; it still begins with "§c", so every
     * refusal here keeps the ticket.
     */
    private static final String MSG_ERR = "§c";

    protected ChallengeTicketItem(Properties properties) {
        // stacksTo must be applied to the properties before they reach the Item constructor.
        super(properties.stacksTo(STACK));
    }

    /**
     * The tier from each subclass feeds both profile generation and the battle start.
     */
    protected abstract ChallengeNpcFactory.Ticket ticketTier();

    @Override
    protected String applyToSpirit(ItemStack stack, ServerPlayer player, BreadSpiritEntity playerSpirit) {
        // 1) 已经在战斗中拒绝（同时只能 1 场）
        if (ChallengeArenaManager.hasArena(player)) {
            // This refusal is returned, not thrown, so the player sees the plain message and the
            // base class only skips consumption.
            return MSG_ERR + "你正在战斗中，无法再次召唤";
        }
        // 2) 附近还有上次战斗残留的 NPC 时拒绝
        if (OrphanedNpcCleaner.hasOrphanedNpcsNearby(player)) {
            // Same refusal path: the red prefix keeps the ticket while leftover NPCs from an
            // earlier fight are still near the player.
            return MSG_ERR + "附近还有上次战斗残留的挑战 NPC,请等系统自动清扫(约 10 秒)后再试";
        }
        // 3) 生成 NPC profile（含 skinId / 等级 / 品级 / 属性）
        SpiritPlayerData data = player.getData(ModDataAttachments.SPIRIT_DATA);
        ChallengeNpcFactory.Ticket ticket = ticketTier();
        // The profile depends on the tier and on data.level(), the level held in the player's
        // spirit data.
        ChallengeNpcFactory.NpcProfile npc = ChallengeNpcFactory.generate(ticket, data.level());

        // 4) 在玩家周围 2~3.5 格随机取点 spawn NPC，最多尝试 8 次
        ServerLevel level = player.level();
        Vec3 pPos = player.position();
        // A fresh Random on each use supplies the angle and distance; the yaw uses the level's own
        // random source.
        Random rnd = new Random();
        BreadSpiritEntity npcEntity = null;
        double finalX = 0, finalY = 0, finalZ = 0;
        boolean spawned = false;
        // The loop ends at the first spawn that is accepted or after 8 attempts, whichever comes
        // first.
        for (int attempt = 0; attempt < 8 && !spawned; attempt++) {
            double angle = rnd.nextDouble() * Math.PI * 2.0;
            // dist falls in [2.0, 3.5); for example angle 0 and dist 2.0 gives (x + 2.0, y, z),
            // and angle π/2 gives (x, y, z + 2.0).
            double dist = 2.0 + rnd.nextDouble() * 1.5;
            double sx = pPos.x + Math.cos(angle) * dist;
            double sz = pPos.z + Math.sin(angle) * dist;
            // The height is not adjusted, so the NPC starts at the player's y whatever the terrain
            // at that spot.
            double sy = pPos.y;  // 沿用玩家高度
            BreadSpiritEntity candidate = ModEntityTypes.BREAD_SPIRIT.get()
                .create(level, EntitySpawnReason.MOB_SUMMONED);
            // A null entity from the type aborts the whole summon at once instead of trying
            // another point.
            if (candidate == null) {
                return MSG_ERR + "NPC spawn 失败（entity type null）";
            }
            candidate.setPos(sx, sy, sz);
            candidate.setYRot(level.getRandom().nextFloat() * 360f);
            // If addFreshEntity rejects the candidate, it is discarded before the next attempt.
            boolean ok = level.addFreshEntity(candidate);
            if (!ok) {
                candidate.discard();
                // 继续下一轮试其它 xz 坐标
            } else {
                npcEntity = candidate;
                finalX = sx; finalY = sy; finalZ = sz;
                spawned = true;
            }
        }
        // Reaching this point means no candidate was accepted, so nothing was spawned and the
        // ticket is kept.
        if (!spawned || npcEntity == null) {
            BakeriesSimulation.LOGGER.warn("[BakeriesSim] [v1.310.40] NPC spawn failed after 8 attempts player={} pos={}", player.getName().getString(), pPos);
            return MSG_ERR + "召唤失败（周围没有合适的空地，请到开阔处再试）";
        }

        // The steps that follow must run in order: the NPC is configured with its stats and the
        // player's spirit, the arena is created, the player's spirit targets the NPC, and the
        // ticker starts with the profile, tier and player data.
        BakeriesSimulation.LOGGER.info("[BakeriesSim] [v1.310.40] NPC spawned player={} at ({},{},{}) skin={} lv={}",
            player.getName().getString(), finalX, finalY, finalZ, npc.skinId(), npc.level());

        // 5) 标记 NPC + 创建 arena + 进入玩家精灵战斗模式
        npcEntity.configureAsNpc(
            npc.skinId(), npc.level(),
            npc.power(), npc.speed(), npc.luck(), npc.baking(),
            playerSpirit
        );
        // 创建竞技场
        ChallengeArenaManager.createArena(player);

        // 6) 玩家精灵进入战斗模式
        playerSpirit.enterCombatMode(npcEntity);

        // 7) 启动实时战斗
        RealTimeBattleTicker.startBattle(
            player, playerSpirit, npcEntity, npc, ticket, data
        );

        // A green success message, so the base class takes one ticket in survival; it shows the
        // NPC's name, level and rarity symbol with the rarity's display name.
        return "§a召唤了 " + npc.name() + " §7(Lv." + npc.level() + " "
            + npc.rarity().symbol() + npc.rarity().displayName() + ") §a战斗开始！";
    }

    /** 初级挑战券 */
    public static final class Novice extends ChallengeTicketItem {
        public Novice(Properties properties) { super(properties); }
        /**
         * Each tier subclass maps to one Ticket constant; the name colour codes are grey, aqua,
         * light purple and gold for the four tiers.
         */
        @Override protected ChallengeNpcFactory.Ticket ticketTier() { return ChallengeNpcFactory.Ticket.NOVICE; }
        @Override public Component getName(ItemStack stack) {
            return Component.literal("§7挑战券·初级").withStyle(s -> s.withItalic(false));
        }
    }
    /** 中级挑战券 */
    public static final class Intermediate extends ChallengeTicketItem {
        public Intermediate(Properties properties) { super(properties); }
        @Override protected ChallengeNpcFactory.Ticket ticketTier() { return ChallengeNpcFactory.Ticket.INTERMEDIATE; }
        @Override public Component getName(ItemStack stack) {
            return Component.literal("§b挑战券·中级").withStyle(s -> s.withItalic(false));
        }
    }
    /** 高级挑战券 */
    public static final class Advanced extends ChallengeTicketItem {
        public Advanced(Properties properties) { super(properties); }
        @Override protected ChallengeNpcFactory.Ticket ticketTier() { return ChallengeNpcFactory.Ticket.ADVANCED; }
        @Override public Component getName(ItemStack stack) {
            return Component.literal("§d挑战券·高级").withStyle(s -> s.withItalic(false));
        }
    }
    /** 大师挑战券 */
    public static final class Master extends ChallengeTicketItem {
        public Master(Properties properties) { super(properties); }
        /**
         * MASTER is the last of the four tiers; like the others, it changes only the tier constant
         * and the coloured, non-italic name.
         */
        @Override protected ChallengeNpcFactory.Ticket ticketTier() { return ChallengeNpcFactory.Ticket.MASTER; }
        @Override public Component getName(ItemStack stack) {
            return Component.literal("§6挑战券·大师").withStyle(s -> s.withItalic(false));
        }
    }
}
