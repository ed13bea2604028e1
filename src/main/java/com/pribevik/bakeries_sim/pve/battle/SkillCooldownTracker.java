package com.pribevik.bakeries_sim.pve.battle;

import com.pribevik.bakeries_sim.spirit.data.SpiritSkill;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 技能冷却追踪器 —— 静态 Map，按技能 rarity 推算 cd tick。
 * <p>设计：
 * <ul>
 *   <li>cd 计算：common=100t(5s) / rare=160t(8s) / epic=240t(12s) / legendary=400t(20s)</li>
 *   <li>按 entityId 隔离：每个实体独立 CD 表</li>
 * </ul>
 * <p>{@link #clear(int)} 清除某实体的全部冷却记录。
 */
public final class SkillCooldownTracker {

    /** entityId → (SpiritSkill → 上次使用的 tick) */
    private static final Map<Integer, Map<SpiritSkill, Long>> COOLDOWNS = new ConcurrentHashMap<>();

    /** Rarity → 冷却总 tick 数（20 tick = 1 秒）。 */
    public static long cdTicksFor(SpiritSkill skill) {
        return switch (skill.rarity()) {
            case COMMON -> 100;     // 5 秒
            case RARE -> 160;       // 8 秒
            case EPIC -> 240;       // 12 秒
            case LEGENDARY -> 400;  // 20 秒
        };
    }

    /**
     * 判断技能是否已冷却完毕。
     * @return true = 可用；false = 仍在冷却。
     */
    public static boolean isReady(int entityId, SpiritSkill skill, long now) {
        Map<SpiritSkill, Long> map = COOLDOWNS.get(entityId);
        if (map == null) return true;
        Long last = map.get(skill);
        if (last == null) return true;
        return (now - last) >= cdTicksFor(skill);
    }

    /** 标记某技能使用时刻，开始冷却。 */
    public static void markUsed(int entityId, SpiritSkill skill, long now) {
        COOLDOWNS.computeIfAbsent(entityId, k -> new HashMap<>()).put(skill, now);
    }

    /** 清空该 entityId 的所有冷却记录。 */
    public static void clear(int entityId) {
        COOLDOWNS.remove(entityId);
    }

    private SkillCooldownTracker() {}
}
