/*
 * Builds a battle snapshot of a player or NPC. The constructor clamps stats and copies the skill
 * and passive lists, and fromSpirit also captures passive upgrade levels. Max HP, base damage,
 * crit chance, initiative and power score are recomputed from level and the four stats on every
 * call. Only hp, guarding, passiveLevels and fillingBurstFired change after construction. hurt and
 * heal keep hp within 0..maxHp.
 */
package com.pribevik.bakeries_sim.battle.model;

import com.pribevik.bakeries_sim.spirit.data.SpiritElement;
import com.pribevik.bakeries_sim.spirit.data.SpiritPassive;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkill;
import com.pribevik.bakeries_sim.spirit.data.SpiritType;

import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 战斗参战方快照。把玩家/NPC 的当前属性固化成一份战斗数据，
 * 战斗期间不回写玩家属性。
 *
 * <p>数值以等级为基座，{@code power/speed/luck/baking} 等属性加成。
 */
public final class BattleParticipant {
    private final UUID ownerUuid;
    private final String name;
    private final boolean npc;
    private final int level;
    private final int power;
    private final int speed;
    private final int luck;
    private final int baking;
    // 本方精灵娘
    private final SpiritType spiritType;
    /**
     * This list is never empty, because a null or empty input falls back to KNEAD_CHARGE alone.
     */
    private final List<SpiritSkill> skills;
    private final List<SpiritPassive> passives;

    /**
     * Starts at maxHp and stays within 0..maxHp through hurt and heal.
     */
    private int hp;
    private boolean guarding;

    /**
     * 被动的强化等级快照（被动本体 → 等级）。空 = 已装备的被动按等级 1。
     */
    private Map<SpiritPassive, Integer> passiveLevels = Map.of();

    /** "填馅"爆发是否已触发。 */
    private boolean fillingBurstFired;

    public Map<SpiritPassive, Integer> passiveLevels() { return passiveLevels; }

    public void setPassiveLevels(Map<SpiritPassive, Integer> levels) {
        // Null becomes an empty map. Map.copyOf stores an unmodifiable copy and throws on null
        // keys or values.
        this.passiveLevels = levels == null ? Map.of() : Map.copyOf(levels);
    }

    /** 某被动在战斗中使用的强化等级（无快照时已装备按 1、未装备按 0 计）。 */
    public int passiveLevel(SpiritPassive passive) {
        // A level in the snapshot wins even for an unequipped passive. When no snapshot entry
        // exists, an equipped passive counts as 1 and an unequipped one as 0.
        return passiveLevels.getOrDefault(passive,
                passives.contains(passive) ? 1 : 0);
    }

    public boolean fillingBurstFired() { return fillingBurstFired; }
    public void setFillingBurstFired(boolean fired) { this.fillingBurstFired = fired; }

    /** 使用默认精灵（甜面）+ 默认技能、无被动。 */
    public BattleParticipant(UUID ownerUuid, String name, boolean npc,
                             int level, int power, int speed, int luck, int baking) {
        this(ownerUuid, name, npc, level, power, speed, luck, baking,
                SpiritType.SWEET_DOUGH, List.of(SpiritSkill.KNEAD_CHARGE), List.of());
    }

    public BattleParticipant(UUID ownerUuid, String name, boolean npc,
                             int level, int power, int speed, int luck, int baking,
                             SpiritType spiritType, List<SpiritSkill> skills, List<SpiritPassive> passives) {
        this.ownerUuid = ownerUuid;
        this.name = name;
        this.npc = npc;
        // Level is at least 1 and the other stats are at least 0, so maxHp is at least 100 and
        // baseDamage at least 10.
        this.level = Math.max(1, level);
        this.power = Math.max(0, power);
        this.speed = Math.max(0, speed);
        this.luck = Math.max(0, luck);
        this.baking = Math.max(0, baking);
        this.spiritType = spiritType == null ? SpiritType.SWEET_DOUGH : spiritType;
        this.skills = skills == null || skills.isEmpty() ? List.of(SpiritSkill.KNEAD_CHARGE) : List.copyOf(skills);
        this.passives = passives == null ? List.of() : List.copyOf(passives);
        // Must run after level and baking are set, since maxHp reads them.
        this.hp = maxHp();
    }

    /** 把玩家的精灵数据固化成战斗方（面板 → 属性加成）。 */
    public static BattleParticipant fromSpirit(UUID ownerUuid, String name,
                                               SpiritPlayerData d) {
        BattleParticipant bp = new BattleParticipant(ownerUuid, name, false,
                d.level(), d.power(), d.speed(), d.luck(), d.baking(),
                d.spiritType(), d.learnedSkills(), d.passives());
        // 被动的强化等级一并固化为战斗快照
        bp.setPassiveLevels(d.loadout().getPassiveLevelsMap());
        return bp;
    }

    public UUID ownerUuid() { return ownerUuid; }
    public String name() { return name; }
    public boolean npc() { return npc; }
    public int level() { return level; }
    public int power() { return power; }
    public int speed() { return speed; }
    public int luck() { return luck; }
    public int baking() { return baking; }
    public SpiritType spiritType() { return spiritType; }
    public SpiritElement primaryElement() { return spiritType.primaryElement(); }
    public SpiritElement secondaryElement() { return spiritType.secondaryElement(); }
    public List<SpiritSkill> skills() { return skills; }
    public List<SpiritPassive> passives() { return passives; }
    public int hp() { return hp; }
    public boolean alive() { return hp > 0; }
    public boolean guarding() { return guarding; }
    public void setGuarding(boolean guarding) { this.guarding = guarding; }

    /** 战力评分：等级为基座 + 属性加成 + 技能/被动数量加权。 */
    public int powerScore() {
        // Example: level 5, power 3, speed 2, luck 4, baking 1, one skill and no passives give
        // 500+45+24+40+8+40 = 657.
        return level * 100 + power * 15 + speed * 12 + luck * 10 + baking * 8
                + skills.size() * 40 + passives.size() * 60;
    }

    /**
     * Example: level 1 with baking 0 gives 100; each baking point adds 3.
     */
    public int maxHp() { return 80 + level * 20 + baking * 3; }

    /** 基础伤害：8 基线 + 等级与力量加成。 */
    public int baseDamage() { return 8 + level * 2 + power * 4; }

    public double critChance() {
        // 0.05 基线 + 每点 luck 0.005，封顶 0.35
        double base = 0.05 + luck * 0.005;
        // The cap is reached at luck 60, where 0.05 + 60 × 0.005 = 0.35.
        return Math.min(0.35, base);
    }

    /** 出手先后：数值大者先攻。 */
    public int initiative() { return speed * 10 + level; }

    public void hurt(int amount) {
        // A negative amount is treated as 0, so hurt never raises hp.
        hp = Math.max(0, hp - Math.max(0, amount));
    }

    public int heal(int amount) {
        int before = hp;
        hp = Math.min(maxHp(), hp + Math.max(0, amount));
        // Returns the amount actually restored. Example: hp 95 of max 100 healed by 20 returns 5.
        return hp - before;
    }

    public BattleParticipant copy() {
        BattleParticipant copy = new BattleParticipant(ownerUuid, name, npc, level, power, speed, luck, baking,
                spiritType, skills, passives);
        // The copy starts at full hp with guarding and fillingBurstFired false, while passive
        // levels are carried over.
        copy.setPassiveLevels(passiveLevels);
        return copy;
    }
}
