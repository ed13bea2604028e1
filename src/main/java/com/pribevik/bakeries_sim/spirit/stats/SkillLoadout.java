/*
 * Records which active skills and passives a spirit has learned, their levels and feed progress,
 * and what sits in its two active and two passive slots. Learning adds an entry at level 1 to a
 * level map, and equipping checks that map, so a skill must be learned (or restored through a set
 * method) before it can be equipped. Feeding adds one to a per-skill counter and turns it into a
 * level once it reaches the level² × 10 threshold. Levels and feed counters are saved and restored
 * as whole maps, while slot contents travel separately as a delimited string.
 */
package com.pribevik.bakeries_sim.spirit.stats;

import com.pribevik.bakeries_sim.spirit.data.SpiritPassive;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkill;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 焙焙精灵的技能/被动装备方案
 *
 * 技能槽结构：
 * - 主动技能槽：2 个（主动 1、主动 2）
 * - 被动技能槽：2 个（被动 1、被动 2）
 *
 * 核心规则：
 * 1. 同一个被动不能同时装备在两个被动槽
 * 2. 主动技能之间有元素互斥：相同元素系的技能不能同时装备
 *
 * 技能通过喂食升级（Lv.1→Lv.10）
 */
public final class SkillLoadout {

    /** 主动技能槽数量 */
    public static final int ACTIVE_SLOTS = 2;
    /** 被动技能槽数量 */
    public static final int PASSIVE_SLOTS = 2;
    /** 最大技能等级 */
    public static final int MAX_SKILL_LEVEL = 10;

    // ==================== 装备槽位 ====================

    private final SpiritSkill[] activeSlots = new SpiritSkill[ACTIVE_SLOTS];
    /**
     * In both slot arrays null means an empty slot, and array index i is shown to players as slot
     * i + 1 in the error messages.
     */
    private final SpiritPassive[] passiveSlots = new SpiritPassive[PASSIVE_SLOTS];

    // ==================== 已学习技能 ====================

    /** 已学习的主动技能及其等级 */
    private final Map<SpiritSkill, Integer> skillLevels = new HashMap<>();
    /** 已学习的被动及其等级 */
    private final Map<SpiritPassive, Integer> passiveLevels = new HashMap<>();

    // ==================== 技能喂食经验 ====================

    /** 技能喂食经验：技能类型 → 累计喂食数量 */
    private final Map<SpiritSkill, Integer> skillFeedCount = new HashMap<>();
    /** 被动喂食经验：被动类型 → 累计喂食数量 */
    private final Map<SpiritPassive, Integer> passiveFeedCount = new HashMap<>();

    public SkillLoadout() {
        // Every slot starts empty.
        for (int i = 0; i < ACTIVE_SLOTS; i++) activeSlots[i] = null;
        for (int i = 0; i < PASSIVE_SLOTS; i++) passiveSlots[i] = null;
    }

    // ==================== 装备操作 ====================

    /**
     * 装备主动技能，含元素互斥检查
     * 相同元素系的技能不能同时装备
     *
     * @param slot  槽位索引（0 或 1）
     * @param skill 要装备的技能，null 表示卸下
     * @return 错误信息，null 表示成功
     */
    public String equipActive(int slot, SpiritSkill skill) {
        // Problems are reported by returning a message rather than throwing, so callers must treat
        // any non-null return as a failure.
        if (slot < 0 || slot >= ACTIVE_SLOTS) return "无效的主动槽位：" + slot;
        // Clearing comes before the learned and element checks, so a slot can always be emptied.
        if (skill == null) { activeSlots[slot] = null; return null; }
        // The skill must already be in skillLevels, through learnSkill or setSkillLevelsMap.
        if (!skillLevels.containsKey(skill)) return "尚未学习该技能：" + skill.displayName();

        // 元素互斥检查：相同元素系的主动技能不能同时装备
        for (int i = 0; i < ACTIVE_SLOTS; i++) {
            // Skipping the target slot lets a skill replace another of the same element in that
            // same slot, because the old occupant is about to be overwritten.
            if (i == slot) continue; // 跳过要装备的槽位自身
            SpiritSkill equipped = activeSlots[i];
            if (equipped == null) continue;
            // The same skill already in the other slot also fails here, since it shares its own
            // element, so one skill can never fill both active slots.
            if (skill.element() == equipped.element()) {
                return "元素互斥：槽 " + (i + 1) + " 已经是 " + skill.element().displayName() + " 系技能。";
            }
        }
        // Any skill that was in the slot is replaced without a message.
        activeSlots[slot] = skill;
        return null;
    }

    /**
     * 装备被动技能
     *
     * @param slot   槽位索引（0 或 1）
     * @param passive 要装备的被动，null 表示卸下
     * @return 错误信息，null 表示成功
     */
    public String equipPassive(int slot, SpiritPassive passive) {
        if (slot < 0 || slot >= PASSIVE_SLOTS) return "无效的被动槽位：" + slot;
        if (passive == null) { passiveSlots[slot] = null; return null; }
        if (!passiveLevels.containsKey(passive)) return "尚未学习该被动：" + passive.displayName();
        // Passives have no element rule; the only conflict is the identical passive in the other
        // slot, compared by reference.
        for (int i = 0; i < PASSIVE_SLOTS; i++) {
            if (i == slot) continue;
            if (passiveSlots[i] == passive) return "已在被动槽 " + (i + 1) + " 装备了" + passive.displayName() + "，不可重复装备。";
        }
        passiveSlots[slot] = passive;
        return null;
    }

    // ==================== 获取装备 ====================

    /** 获取指定槽位的主动技能，空槽返回 null */
    public SpiritSkill getActive(int slot) {
        // An out-of-range index gives null, the same as an empty slot, so callers cannot tell the
        // two apart.
        return (slot >= 0 && slot < ACTIVE_SLOTS) ? activeSlots[slot] : null;
    }

    /** 获取指定槽位的被动，空槽返回 null */
    public SpiritPassive getPassive(int slot) {
        return (slot >= 0 && slot < PASSIVE_SLOTS) ? passiveSlots[slot] : null;
    }

    /** 卸下指定槽位的主动技能 */
    public void unequipActive(int slot) {
        // An out-of-range index is ignored without a message, unlike equipActive, which returns
        // one.
        if (slot >= 0 && slot < ACTIVE_SLOTS) activeSlots[slot] = null;
    }

    /** 卸下指定槽位的被动 */
    public void unequipPassive(int slot) {
        if (slot >= 0 && slot < PASSIVE_SLOTS) passiveSlots[slot] = null;
    }

    // ==================== 学习与喂食 ====================

    /**
     * 学习一个新的主动技能（Lv.1 起步）
     * 已学会则不重复学习
     *
     * @return true 表示成功学习，false 表示已经学过
     */
    public boolean learnSkill(SpiritSkill skill) {
        // Relearning never resets an existing level, and the feed counter is left unchanged as
        // well.
        if (skill == null || skillLevels.containsKey(skill)) return false;
        skillLevels.put(skill, 1);
        return true;
    }

    /**
     * 学习一个被动（Lv.1 起步）
     * 已学会则不重复学习
     *
     * @return true 表示成功学习，false 表示已经学过
     */
    public boolean learnPassive(SpiritPassive passive) {
        // The same rules as learnSkill apply, but with passiveLevels.
        if (passive == null || passiveLevels.containsKey(passive)) return false;
        passiveLevels.put(passive, 1);
        return true;
    }

    /**
     * 对技能喂食升级
     * 升级所需累计喂食量：level² × 10
     *   Lv.1→2 需 10 次  Lv.2→3 需 40 次  Lv.5→6 需 250 次
     *   Lv.9→10 需 810 次  合计 2850 次到满级
     *
     * @return 升级提示消息
     */
    public String feedSkill(SpiritSkill skill) {
        // The counter is incremented before the comparison. For example, at Lv.2 with 39 stored,
        // this call makes 40 ≥ 2×2×10, leaves 0 and moves to Lv.3. A level rises at most once per
        // call, and any excess is carried over only if a restored counter was already above the
        // threshold.
        if (skill == null || !skillLevels.containsKey(skill)) return "未学习的技能无法喂食。";
        int curLv = skillLevels.get(skill);
        // At the maximum level the counter is not incremented, so feeding past level 10 has no
        // effect.
        if (curLv >= MAX_SKILL_LEVEL) return skill.displayName() + " 已满级（Lv." + MAX_SKILL_LEVEL + "）。";
        int needDup = curLv * curLv * 10;
        int hasDup = skillFeedCount.getOrDefault(skill, 0) + 1;
        skillFeedCount.put(skill, hasDup);
        if (hasDup >= needDup) {
            skillFeedCount.put(skill, hasDup - needDup);
            skillLevels.put(skill, curLv + 1);
            return skill.displayName() + " 升级到 Lv." + (curLv + 1) + "！";
        }
        return skill.displayName() + " 喂食 +1（" + hasDup + "/" + needDup + "）";
    }

    /** 对被动喂食升级（同技能喂食逻辑） */
    public String feedPassive(SpiritPassive passive) {
        // This uses the same thresholds as feedSkill but keeps its own counter map, so skill and
        // passive progress never mix.
        if (passive == null || !passiveLevels.containsKey(passive)) return "未学习的被动无法喂食。";
        int curLv = passiveLevels.get(passive);
        if (curLv >= MAX_SKILL_LEVEL) return passive.displayName() + " 已满级。";
        int needDup = curLv * curLv * 10;
        int hasDup = passiveFeedCount.getOrDefault(passive, 0) + 1;
        passiveFeedCount.put(passive, hasDup);
        if (hasDup >= needDup) {
            passiveFeedCount.put(passive, hasDup - needDup);
            passiveLevels.put(passive, curLv + 1);
            return passive.displayName() + " 升级到 Lv." + (curLv + 1) + "！";
        }
        return passive.displayName() + " 喂食 +1（" + hasDup + "/" + needDup + "）";
    }

    // ==================== 查询 ====================

    /** 获取技能等级，未学习返回 0 */
    public int getSkillLevel(SpiritSkill skill) {
        // Because unlearned skills return 0, a level of 0 doubles as a not-learned marker.
        return skillLevels.getOrDefault(skill, 0);
    }

    /** 获取被动等级，未学习返回 0 */
    public int getPassiveLevel(SpiritPassive passive) {
        return passiveLevels.getOrDefault(passive, 0);
    }

    /** 检查技能是否已学习 */
    public boolean isLearned(SpiritSkill skill) {
        return skillLevels.containsKey(skill);
    }

    /** 检查被动是否已学习 */
    public boolean isLearned(SpiritPassive passive) {
        return passiveLevels.containsKey(passive);
    }

    /** 获取所有已学习的主动技能列表（不可修改） */
    public List<SpiritSkill> getLearnedSkills() {
        // The order follows HashMap iteration, not the order in which skills were learned.
        return Collections.unmodifiableList(new ArrayList<>(skillLevels.keySet()));
    }

    /** 获取所有已学习的被动列表（不可修改） */
    public List<SpiritPassive> getLearnedPassives() {
        return Collections.unmodifiableList(new ArrayList<>(passiveLevels.keySet()));
    }

    /** 获取技能等级映射的快照（供存档序列化用） */
    public Map<SpiritSkill, Integer> getSkillLevelsMap() { return Map.copyOf(skillLevels); }
    /** 获取被动等级映射的快照（供存档序列化用） */
    public Map<SpiritPassive, Integer> getPassiveLevelsMap() { return Map.copyOf(passiveLevels); }
    /** 获取技能喂食计数的快照（供存档序列化用） */
    public Map<SpiritSkill, Integer> getSkillFeedMap() { return Map.copyOf(skillFeedCount); }
    /** 获取被动喂食计数的快照（供存档序列化用） */
    public Map<SpiritPassive, Integer> getPassiveFeedMap() { return Map.copyOf(passiveFeedCount); }

    // ==================== 从存档加载 ====================

    /** 设置技能等级映射（清空后填入，供存档恢复用） */
    public void setSkillLevelsMap(Map<SpiritSkill, Integer> map) {
        // The map is replaced wholesale, and a null map leaves it empty. Levels are not
        // range-checked, and the slots are not touched, so they are restored separately through
        // deserializeSlots.
        skillLevels.clear(); if (map != null) skillLevels.putAll(map);
    }
    /** 设置被动等级映射（清空后填入，供存档恢复用） */
    public void setPassiveLevelsMap(Map<SpiritPassive, Integer> map) {
        passiveLevels.clear(); if (map != null) passiveLevels.putAll(map);
    }
    /** 设置技能喂食计数（清空后填入，供存档恢复用） */
    public void setSkillFeedMap(Map<SpiritSkill, Integer> map) {
        skillFeedCount.clear(); if (map != null) skillFeedCount.putAll(map);
    }
    /** 设置被动喂食计数（清空后填入，供存档恢复用） */
    public void setPassiveFeedMap(Map<SpiritPassive, Integer> map) {
        passiveFeedCount.clear(); if (map != null) passiveFeedCount.putAll(map);
    }

    // ==================== 槽位序列化（存档用） ====================

    /**
     * 槽位序列化：主动1|主动2||被动1|被动2，NONE 表示空
     * 用 || 分隔主动区和被动区，用 | 分隔同区内槽位
     */
    public String serializeSlots() {
        // For example, active slots [A, empty] and passive slots [empty, P] produce
        // "A|NONE||NONE|P", where A and P are the values returned by name().
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ACTIVE_SLOTS; i++) {
            if (i > 0) sb.append("|");
            sb.append(activeSlots[i] == null ? "NONE" : activeSlots[i].name());
        }
        sb.append("||");
        for (int i = 0; i < PASSIVE_SLOTS; i++) {
            if (i > 0) sb.append("|");
            sb.append(passiveSlots[i] == null ? "NONE" : passiveSlots[i].name());
        }
        return sb.toString();
    }

    /**
     * 从 ||分隔字符串恢复装备槽位，输入为空或缺少 || 时保留原状态
     */
    public void deserializeSlots(String raw) {
        if (raw == null || raw.isBlank()) return;
        // The "||" separator is split first, and a limit of -1 keeps empty trailing pieces.
        // "A|NONE||NONE|P" becomes ["A|NONE", "NONE|P"], and any pieces after the second are
        // ignored.
        String[] halves = raw.split("\\|\\|", -1);
        // Input without "||" leaves every slot as it was.
        if (halves.length < 2) return;
        String[] activeNames = halves[0].split("\\|", -1);
        String[] passiveNames = halves[1].split("\\|", -1);
        // Slots beyond the supplied names keep their current contents. Restored names skip the
        // learned, element and duplicate checks, and the result of parse is stored as returned.
        for (int i = 0; i < ACTIVE_SLOTS && i < activeNames.length; i++) {
            activeSlots[i] = "NONE".equals(activeNames[i]) ? null : SpiritSkill.parse(activeNames[i]);
        }
        for (int i = 0; i < PASSIVE_SLOTS && i < passiveNames.length; i++) {
            passiveSlots[i] = "NONE".equals(passiveNames[i]) ? null : SpiritPassive.parse(passiveNames[i]);
        }
    }
}
