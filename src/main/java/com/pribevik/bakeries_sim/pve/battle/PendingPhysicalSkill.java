/*
 * Holds at most one pending skill-boosted attack per entity id in a shared static concurrent map.
 * mark stores or replaces it, and the hit path removes it on its first read whether or not it has
 * expired.
 */
package com.pribevik.bakeries_sim.pve.battle;

import com.pribevik.bakeries_sim.spirit.data.SpiritSkill;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 「物理技能待命」记录器
 * 
 * 施放物理技能时，将技能暂存到此。
 * 下一次普通攻击命中时取出技能加成，然后从表中移除。
 * 
 * 设计要点：
 *   - 每个条目带过期时间，过期后命中不再生效。
 *   - 不持久化，服务器重启即清空。
 */
public final class PendingPhysicalSkill {

    /** 待命条目：技能 + 等级 + 过期游戏时间 */
    public record Entry(SpiritSkill skill, int skillLevel, long expireTick) {}

    /** entityId -> 待命信息 */
    private static final Map<Integer, Entry> PENDING = new ConcurrentHashMap<>();

    private PendingPhysicalSkill() {}

    /** 记录：casterEntityId 即将发动一次技能加成的普攻 */
    public static void mark(int casterEntityId, SpiritSkill skill, int skillLevel, long expireTick) {
        // A later mark for the same caster overwrites the earlier entry; levels below 1 are
        // clamped, so 0 or -3 is stored as 1.
        PENDING.put(casterEntityId, new Entry(skill, Math.max(1, skillLevel), expireTick));
    }

    /** 消费：若存在且未过期，返回完整 Entry（含技能 / 等级 / 过期时间）；返回 null 表示无待命 */
    public static Entry consumeEntryOnHit(int casterEntityId, long now) {
        Entry e = PENDING.remove(casterEntityId);
        if (e == null) return null;
        // The expiry tick here still counts as valid: with expireTick 500, a hit at now 500 gets
        // the bonus, at 501 it does not, and the entry is gone either way.
        if (now > e.expireTick) return null;
        return e;
    }

    /** 仅返回技能对象（忽略等级） */
    public static SpiritSkill consumeOnHit(int casterEntityId, long now) {
        Entry e = consumeEntryOnHit(casterEntityId, now);
        return e == null ? null : e.skill;
    }

    /** 手动清除 */
    public static void clear(int casterEntityId) {
        PENDING.remove(casterEntityId);
    }
}
