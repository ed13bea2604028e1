/*
 * Static helpers for a player's bread spirit. Most methods read the spirit data attachment, change
 * it, store it back with setData, and return a feedback string. summon and respawnAfterDeath spawn
 * one BreadSpiritEntity beside the player and save its UUID. findSpirit turns that UUID back into
 * the live entity owned by the player, and recall, setHidden and setSkin act through it. The
 * progression methods (buying, spending, learning, levelling) change counters in the data, and
 * some of them then push a fresh combat snapshot to PowerRankingService.
 */
package com.pribevik.bakeries_sim.spirit.service;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.battle.model.BattleParticipant;
import com.pribevik.bakeries_sim.battle.ranking.PowerRankingService;
import com.pribevik.bakeries_sim.curios.SpiritCuriosTicker;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.economy.EconomyResult;
import com.pribevik.bakeries_sim.economy.EconomyService;
import com.pribevik.bakeries_sim.item.ball.BreadBallFullItem;
import com.pribevik.bakeries_sim.registry.ModEntityTypes;
import com.pribevik.bakeries_sim.spirit.data.SkillBookMapping;
import com.pribevik.bakeries_sim.spirit.data.SpiritPassive;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkill;
import com.pribevik.bakeries_sim.spirit.data.SpiritStat;
import com.pribevik.bakeries_sim.spirit.data.SpiritType;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;
import com.pribevik.bakeries_sim.spirit.stats.SkillLoadout;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public final class SpiritService {
    private SpiritService() {}

    /**
     * Price grows linearly with the purchase counter. With 0 purchases it is 100, and after 3
     * purchases it is 100 + 3*50 = 250. Only buyAttributePoint increments the counter, and only
     * after payment succeeds.
     */
    public static long nextAttributePointPrice(SpiritPlayerData data) {
        // Base 100 RMB plus 50 RMB per prior purchase.
        return 100L + data.attributePurchases() * 50L;
    }

    /**
     * Callers change the returned object and then pass it back to player.setData, as every
     * mutating method here does before returning.
     */
    public static SpiritPlayerData data(ServerPlayer player) {
        return player.getData(ModDataAttachments.SPIRIT_DATA);
    }

    /**
     * An already unlocked spirit returns at once and keeps its level, type and skills. Otherwise
     * the spirit is reset to level 1 and the Sweet Dough type, and it learns the starter skill.
     */
    public static String unlock(ServerPlayer player) {
        SpiritPlayerData data = data(player);
        if (data.unlocked()) return "已经解锁 Sweet Dough 精灵。";
        data.setUnlocked(true);
        // 解锁时设为 Lv.1, 首次解锁一次性发放 5 点初始属性点.
        data.setLevel(1);
        data.setSpiritType(SpiritType.SWEET_DOUGH);
        data.learnSkill(SpiritSkill.KNEAD_CHARGE);
        // The receivedStarterPoints flag keeps the starter grant to once per data, however often
        // unlocking runs. Note that setAvailablePoints replaces the point count rather than adding
        // to it.
        if (!data.receivedStarterPoints()) {
            data.setAvailablePoints(5);
            data.setReceivedStarterPoints(true);
            BakeriesSimulation.LOGGER.info("[v1.310.48] [PlayerSpirit] Initial 5 points granted to player {}", player.getName().getString());
        }
        player.setData(ModDataAttachments.SPIRIT_DATA, data);
        return "已解锁 Sweet Dough 精灵，并获得 5 点初始属性点（v1.310.48 张三拍板）。";
    }

    /**
     * 召唤面包精灵 ("一辈子仅此一只, 死亡自动复活").
     *
     * <p>行为:
     * <ul>
     *   <li>未解锁 → 自动解锁 + 首次发放 5 点初始点 + 生成新精灵</li>
     *   <li>精灵佩戴在饰品栏 → 仅提示</li>
     *   <li>已召唤且实体在场 → 跳过(已在场)</li>
     *   <li>其余情况 (实体丢失) → 清空召唤状态后走 {@link #respawnAfterDeath} 重新生成</li>
     * </ul>
     */
    public static String summon(ServerPlayer player) {
        // The hidden flag is cleared whether or not the spirit is unlocked, so configure later in
        // this method always receives false.
        SpiritPlayerData data = data(player);
        // 修复 hidden=true → false (无论 unlocked 状态, 修复老档位残留)
        if (data.hidden()) {
            BakeriesSimulation.LOGGER.info("[BakeriesSim] [v1.310.64] Auto-cleared legacy hidden=true flag for player {} at summon()", player.getName().getString());
            data.setHidden(false);
        }
        if (data.unlocked()) {
            // 精灵佩戴在饰品栏(悬浮态)时只提示, 不重新生成.
            UUID equippedUuid = SpiritCuriosTicker.getEquippedSpiritUuid(player.getUUID());
            // The Curios check comes before the on-field check. A worn, living spirit therefore
            // only triggers a message and is never respawned, even when summoned is false.
            if (equippedUuid != null) {
                Entity eq = player.level().getEntity(equippedUuid);
                // A worn UUID that resolves to nothing, or to a dead entity, falls through to the
                // checks below.
                if (eq instanceof BreadSpiritEntity bs && bs.isAlive()) {
                    return "§7你的面包精灵正佩戴在饰品栏(悬浮态),摘下面包球即可让它落地。";
                }
            }
            // 已召唤且在场
            if (data.summoned() && findSpirit(player, data) != null) {
                return "§7你的面包精灵已经在场。";
            }
            // 精灵实体丢失的中间态: 自动接管复活.
            BakeriesSimulation.LOGGER.info(
                "[v1.311.68] [PlayerSpirit] summon() fallback respawn for {} (summoned={}, spiritUuid={}) — 精灵实体丢失, 兜底复活.",
                player.getName().getString(), data.summoned(), data.spiritUuid());
            // 强制走复活流程: 先清空召唤状态
            data.setSummoned(false);
            // The cleared state is stored before the call because respawnAfterDeath fetches the
            // data itself again.
            data.setSpiritUuid(null);
            player.setData(ModDataAttachments.SPIRIT_DATA, data);
            return respawnAfterDeath(player);
        }
        // 首次召唤 = 解锁 + 发 5 点初始点 + spawn
        data.setUnlocked(true);
        data.setSpiritType(SpiritType.SWEET_DOUGH);
        data.learnSkill(SpiritSkill.KNEAD_CHARGE);
        if (!data.receivedStarterPoints()) {
            data.setAvailablePoints(5);
            data.setReceivedStarterPoints(true);
            BakeriesSimulation.LOGGER.info("[v1.311.26] [PlayerSpirit] Initial 5 points granted (first-time summon) to player {}", player.getName().getString());
        }
        ServerLevel level = player.level();
        // create can return null. In that case only an error string is returned and nothing is
        // spawned or saved.
        BreadSpiritEntity spirit = ModEntityTypes.BREAD_SPIRIT.get().create(level, EntitySpawnReason.COMMAND);
        if (spirit == null) return "精灵实体创建失败。";
        spirit.configure(player.getUUID(), data.skinId(), data.hidden());
        // The spirit is placed one block over on both X and Z at the player's Y, with the player's
        // yaw and pitch 0. A player at (10, 64, -5) gives a spirit at (11, 64, -4).
        spirit.snapTo(player.getX() + 1, player.getY(), player.getZ() + 1, player.getYRot(), 0.0F);
        level.addFreshEntity(spirit);
        // Storing the UUID is what lets findSpirit locate this entity later.
        data.setSummoned(true);
        data.setSpiritUuid(spirit.getUUID());
        player.setData(ModDataAttachments.SPIRIT_DATA, data);
        return "§a已领取面包精灵！（一辈子仅此一只，死亡会自动复活）";
    }

    /**
     * 为已解锁的玩家重新生成精灵实体 ("一辈子一只, 死亡复活").
     */
    public static String respawnAfterDeath(ServerPlayer player) {
        SpiritPlayerData data = data(player);
        // A locked player gets an error string and no entity.
        if (!data.unlocked()) {
            // 防御: 未解锁玩家不该调此方法
            BakeriesSimulation.LOGGER.warn("[v1.311.26] respawnAfterDeath: player {} unlocked=false, skip.", player.getName().getString());
            return "数据异常, 跳过复活";
        }
        // This guard stops a second entity from spawning while the recorded one is still
        // resolvable.
        if (data.summoned() && findSpirit(player, data) != null) {
            return "面包精灵已经在场。";
        }
        ServerLevel level = player.level();
        BreadSpiritEntity spirit = ModEntityTypes.BREAD_SPIRIT.get().create(level, EntitySpawnReason.COMMAND);
        if (spirit == null) return "精灵实体创建失败。";
        // Hidden is passed as false here no matter what the stored flag says.
        spirit.configure(player.getUUID(), data.skinId(), false);
        spirit.snapTo(player.getX() + 1, player.getY(), player.getZ() + 1, player.getYRot(), 0.0F);
        level.addFreshEntity(spirit);
        data.setSummoned(true);
        data.setSpiritUuid(spirit.getUUID());
        // Only summoned and spiritUuid change here. Points, level and skills are left as they are.
        player.setData(ModDataAttachments.SPIRIT_DATA, data);
        // 复活不重发初始点, 不影响已有属性点/等级/技能
        BakeriesSimulation.LOGGER.info("[v1.311.26] respawnAfterDeath: spirit revived for player {}", player.getName().getString());
        return "§a你的面包精灵已回到身边。";
    }

    /**
     * 收回精灵: 移除在场实体并清空召唤状态.
     *
     * @return 文案反馈
     */
    public static String recall(ServerPlayer player) {
        SpiritPlayerData data = data(player);
        // The entity is discarded only if it resolves, but the summoned state is cleared either
        // way, so a stale UUID is dropped too.
        BreadSpiritEntity spirit = findSpirit(player, data);
        if (spirit != null) {
            spirit.discard();
        }
        data.setSummoned(false);
        data.setSpiritUuid(null);
        player.setData(ModDataAttachments.SPIRIT_DATA, data);
        return "已收回精灵。";
    }

    public static String setHidden(ServerPlayer player, boolean hidden) {
        // 隐藏机制已废弃: 始终强制为 false, 传入 true 时只记警告日志.
        SpiritPlayerData data = data(player);
        data.setHidden(false);
        // The live entity is updated as well, so its visibility matches the stored false.
        BreadSpiritEntity spirit = findSpirit(player, data);
        if (spirit != null) {
            spirit.setHidden(false);
        }
        player.setData(ModDataAttachments.SPIRIT_DATA, data);
        if (hidden) {
            BakeriesSimulation.LOGGER.warn("[BakeriesSim] [v1.310.64] setHidden(true) called for {} — hidden mechanic is deprecated, forced to false", player.getName().getString());
            return "隐藏功能已废弃，精灵始终显示。";
        }
        return "精灵已显示。";
    }

    public static String setSkin(ServerPlayer player, String skinId) {
        SpiritPlayerData data = data(player);
        // This code does not validate skinId. The entity gets the value read back from
        // data.skinId().
        data.setSkinId(skinId);
        BreadSpiritEntity spirit = findSpirit(player, data);
        if (spirit != null) spirit.setSpiritSkin(data.skinId());
        player.setData(ModDataAttachments.SPIRIT_DATA, data);
        return "已切换精灵皮肤为 " + data.skinId() + "。";
    }

    public static String buyAttributePoint(ServerPlayer player) {
        SpiritPlayerData data = data(player);
        if (!data.unlocked()) return "尚未解锁精灵，不能购买属性点。";
        // The price is fixed before payment, and points and counter change only after success, so
        // a failed payment changes nothing. Example: with 2 prior purchases the player pays 200,
        // points go up by 1, and the next price is 250.
        long price = nextAttributePointPrice(data);
        EconomyResult pay = EconomyService.tryPay(player, price);
        if (!pay.success()) return "购买失败：" + pay.message();
        data.addAvailablePoints(1);
        data.incrementPurchases();
        player.setData(ModDataAttachments.SPIRIT_DATA, data);
        return "购买成功，花费 RMB " + price + "，当前可用属性点=" + data.availablePoints();
    }

    public static String spendPoint(ServerPlayer player, SpiritStat stat) {
        SpiritPlayerData data = data(player);
        // No unlock check is made here. data.spendPoint decides success, and pushRankingUpdate
        // then returns without effect for a locked spirit.
        if (!data.spendPoint(stat)) return "加点失败：可用属性点不足。";
        player.setData(ModDataAttachments.SPIRIT_DATA, data);
        pushRankingUpdate(player);
        return "加点成功：" + stat.name();
    }

    public static String learnSkill(ServerPlayer player, SpiritSkill skill) {
        SpiritPlayerData data = data(player);
        if (!data.unlocked()) return "尚未解锁精灵，不能学习技能。";
        // A false result covers both an already learned skill and four full active slots. The
        // message names both cases.
        if (!data.learnSkill(skill)) return "学习失败：技能已学会，或主动技能槽已满（最多 4 个）。";
        player.setData(ModDataAttachments.SPIRIT_DATA, data);
        pushRankingUpdate(player);
        return "已学习主动技能：" + skill.displayName() + "（" + skill.element().displayName() + "） 动作=" + skill.action() + "，特效=" + skill.effect();
    }

    /**
     * 用技能书学习或喂养技能.
     *
     * 流程:
     *   1. 校验精灵已解锁
     *   2. 查技能书映射中该技能需要的等级
     *   3. 校验精灵等级 >= 需要等级, 否则拒绝
     *   4. 未学会 → data.learnSkill(skill) 学习技能; 已学会 → 喂养升级 (满级 10 为止)
     *
     * @param player 玩家
     * @param skill 要学习的技能
     * @return 结果消息 (成功 / 等级不足 / 槽位满 / 已满级)
     */
    public static String learnSkillFromBook(ServerPlayer player, SpiritSkill skill) {
        SpiritPlayerData data = data(player);
        if (!data.unlocked()) return "尚未解锁面包精灵，无法学习。先解锁一只面包精灵。";

        // 等级门槛校验
        int needLevel = SkillBookMapping.requiredLevel(skill);
        if (data.level() < needLevel) {
            return "等级不足：需要 Lv" + needLevel + "，当前 Lv" + data.level() + "。";
        }

        // Checking isLearned first separates learning from feeding. A false result from learnSkill
        // here can then only mean the slots are full.
        if (!data.loadout().isLearned(skill)) {
            if (!data.learnSkill(skill)) return "学习失败：主动技能槽已满（最多 4 个）。";
            player.setData(ModDataAttachments.SPIRIT_DATA, data);
            return "OK:已学会「" + skill.displayName() + "」（" + skill.element().displayName() + "），当前战力 " + SpiritCombat.combatPower(data) + "。";
        }
        // 重复喂养: 升级已学技能
        int curLv = data.loadout().getSkillLevel(skill);
        // The max-level guard runs before feedSkill, which returns the text used after the "OK:"
        // prefix that marks success in this method.
        if (curLv >= SkillLoadout.MAX_SKILL_LEVEL) return "「" + skill.displayName() + "」已满级（Lv." + curLv + "），无法再升级。";
        String feedMsg = data.loadout().feedSkill(skill);
        player.setData(ModDataAttachments.SPIRIT_DATA, data);
        return "OK:" + feedMsg;
    }

    public static String learnPassive(ServerPlayer player, SpiritPassive passive) {
        SpiritPlayerData data = data(player);
        if (!data.unlocked()) return "尚未解锁精灵，不能学习被动。";
        // 同名被动已存在则喂养升级, 而不是拒绝.
        if (data.loadout().isLearned(passive)) {
            int curLv = data.loadout().getPassiveLevel(passive);
            if (curLv >= SkillLoadout.MAX_SKILL_LEVEL) {
                return "「" + passive.displayName() + "」已满级（Lv." + curLv + "），无法再升级。";
            }
            String feedMsg = data.loadout().feedPassive(passive);
            player.setData(ModDataAttachments.SPIRIT_DATA, data);
            return "OK:" + feedMsg;
        }
        // 新被动: 槽位校验 + 学习
        if (!data.learnPassive(passive)) return "学习失败：被动槽已满（最多 2 个）。";
        player.setData(ModDataAttachments.SPIRIT_DATA, data);
        pushRankingUpdate(player);
        return "已学习被动技能：" + passive.displayName() + "，效果=" + passive.description();
    }

    public static String setType(ServerPlayer player, SpiritType type) {
        SpiritPlayerData data = data(player);
        // Setting a type also unlocks the spirit, but it does not set the level or teach the
        // starter skill.
        data.setUnlocked(true);
        data.setSpiritType(type);
        player.setData(ModDataAttachments.SPIRIT_DATA, data);
        return "已切换精灵原型=" + data.spiritType().displayName()
                + "，食品原型=" + data.spiritType().prototype()
                + "，属性=" + data.spiritType().primaryElement().displayName()
                + (data.spiritType().secondaryElement() == null ? "" : "/" + data.spiritType().secondaryElement().displayName())
                + "，定位=" + data.spiritType().concept();
    }

    public static void pushRankingUpdate(ServerPlayer player) {
        SpiritPlayerData data = data(player);
        // Locked spirits are skipped. The snapshot is built from the current data, so callers
        // store their changes before calling this.
        if (!data.unlocked()) return;
        PowerRankingService.update(player, BattleParticipant.fromSpirit(player.getUUID(), player.getName().getString(), data));
    }

    public static String setLevel(ServerPlayer player, int level) {
        SpiritPlayerData data = data(player);
        data.setUnlocked(true);
        // The message shows the level read back from data, not the raw argument. Unlike levelUp,
        // no points are granted here.
        data.setLevel(level);
        player.setData(ModDataAttachments.SPIRIT_DATA, data);
        pushRankingUpdate(player);
        return "已设置精灵等级=" + data.level();
    }

    public static BreadSpiritEntity findSpirit(ServerPlayer player, SpiritPlayerData data) {
        // Without a UUID there is nothing to look up.
        if (data.spiritUuid() == null) return null;
        Entity entity = player.level().getEntity(data.spiritUuid());
        // The lookup covers only the player's current level. The entity must be a
        // BreadSpiritEntity owned by this player, otherwise the result is null.
        if (entity instanceof BreadSpiritEntity spirit && player.getUUID().equals(spirit.ownerUuid())) return spirit;
        return null;
    }

    public static String status(ServerPlayer player) {
        // One-line dump of the stored fields plus the derived combat power and the next point
        // price.
        SpiritPlayerData data = data(player);
        return "unlocked=" + data.unlocked()
                + ", type=" + data.spiritType().displayName()
                + ", element=" + data.spiritType().primaryElement().displayName()
                + (data.spiritType().secondaryElement() == null ? "" : "/" + data.spiritType().secondaryElement().displayName())
                + ", skills=" + data.learnedSkills().stream().map(s -> s.displayName()).toList()
                + ", passives=" + data.passives().stream().map(p -> p.displayName()).toList()
                + ", summoned=" + data.summoned()
                + ", hidden=" + data.hidden()
                + ", level=" + data.level()
                + ", points=" + data.availablePoints()
                + ", power=" + data.power()
                + ", speed=" + data.speed()
                + ", luck=" + data.luck()
                + ", baking=" + data.baking()
                + ", skin=" + data.skinId()
                + ", power_combat=" + SpiritCombat.combatPower(data)
                + ", nextPrice=" + nextAttributePointPrice(data);
    }

    /**
     * 精灵详情: 原型、属性/等级、四维、技能、被动、战力, 每项一行.
     */
    public static List<String> listDetail(ServerPlayer player) {
        SpiritPlayerData data = data(player);
        List<String> lines = new ArrayList<>();
        // A locked spirit yields a single hint line instead of details.
        if (!data.unlocked()) {
            lines.add("尚未解锁面包精灵。先用 /bakersim spirit unlock <玩家> 解锁一只面包精灵。");
            return lines;
        }
        SpiritType type = data.spiritType();
        String element = type.primaryElement().displayName()
                + (type.secondaryElement() == null ? "" : "/" + type.secondaryElement().displayName());
        // Combat power is computed once and used for both the number and the tier label.
        long power = SpiritCombat.combatPower(data);
        lines.add("【精灵】" + type.displayName() + "（原型：" + type.prototype() + "）");
        lines.add("属性：" + element + "  等级：Lv" + data.level());
        lines.add("四维：力量 " + data.power() + " / 速度 " + data.speed()
                + " / 幸运 " + data.luck() + " / 烘焙 " + data.baking()
                + "（待分配点 " + data.availablePoints() + "）");
        lines.add("技能：" + (data.learnedSkills().isEmpty() ? "无"
                : String.join("、", data.learnedSkills().stream().map(s -> s.displayName()).toList())));
        lines.add("被动：" + (data.passives().isEmpty() ? "无"
                : String.join("、", data.passives().stream().map(p -> p.displayName()).toList())));
        lines.add("战力：" + power + "（" + SpiritCombat.combatTier(power) + "）");
        return lines;
    }

    /**
     * 立即提升等级 (至少 1 级), 每实际提升一级发放 1 点待分配属性点.
     */
    public static String levelUp(ServerPlayer player, int delta) {
        SpiritPlayerData data = data(player);
        data.setUnlocked(true);
        int before = data.level();
        // Zero or negative deltas become 1. For example, level 3 with delta 0 becomes level 4 and
        // grants 1 point.
        int add = Math.max(1, delta);
        data.setLevel(before + add);
        // The gain is measured from the level read back after setLevel, so points match the rise
        // that was actually stored.
        int gained = data.level() - before;
        if (gained > 0) data.addAvailablePoints(gained);
        player.setData(ModDataAttachments.SPIRIT_DATA, data);
        return "等级 " + before + " → " + data.level() + "，发放 " + gained + " 点待分配属性点，当前战力 " + SpiritCombat.combatPower(data) + "。";
    }

    /**
     * 战力文案: "原型名 Lv等级 战力 数值（档名）".
     */
    public static String powerText(ServerPlayer player) {
        SpiritPlayerData data = data(player);
        // A locked spirit reports power 0 without computing it.
        if (!data.unlocked()) return "尚未解锁精灵，战力 0。";
        long power = SpiritCombat.combatPower(data);
        return data.spiritType().displayName() + " Lv" + data.level()
                + " 战力 " + power + "（" + SpiritCombat.combatTier(power) + "）";
    }

    /**
     * 玩家背包中是否有面包满球.
     */
    public static boolean hasBreadBallFullInInventory(ServerPlayer player) {
        Inventory inv = player.getInventory();
        // Every slot index the inventory container reports is scanned, and the method returns true
        // at the first full bread ball.
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack stack = inv.getItem(i);
            if (!stack.isEmpty() && stack.getItem() instanceof BreadBallFullItem) return true;
        }
        return false;
    }
}
