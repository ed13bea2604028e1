/*
 * Keeps timed battle effects in plain lists, with at most one entry per effect type when entries
 * are added only through apply. The static helpers add or extend an effect, test whether one is
 * present, and drop expired entries, each taking the list and, where time matters, the current
 * tick from the caller. has does not look at expiry, so purgeExpired should run first for an
 * accurate answer.
 */
package com.pribevik.bakeries_sim.pve.battle;

import com.pribevik.bakeries_sim.spirit.data.SpiritElement;

import java.util.ArrayList;
import java.util.List;

/**
 * 战斗内 Debuff / Buff 实体
 *
 * 设计要点：
 *   - 每个效果由 element（来源元素）+ type（效果种类）+ expireTick（过期时间）构成。
 *   - 挂载在 BattleState 上（playerDebuffs / npcDebuffs）。
 *   - 不同类型的效果独立存在，可以同时生效；同一类型的刷新取较长 duration。
 *   - 周期性效果（DoT）通过 nextTickTime 记录下次触发时间。
 */
public final class BattleDebuff {

    public enum Type {
        BURN,        // 灼烧
        FREEZE,      // 冻结
        PARALYZE,    // 麻痹：攻击时 50% 概率停手
        SLOW,        // 迟缓
        CORRODE,     // 腐蚀：DEF -30%
        WEAKEN,      // 削弱：ATK -25%
        BUFF_ATK,    // 攻击+30%
        BUFF_DEF,    // 防御+30%
        BUFF_SPD     // 速度加成
    }

    public final Type type;
    public long expireTick;
    /** 下次周期性触发的时间（仅 DoT 使用） */
    public long nextTickTime;
    /** 来源元素 */
    public final SpiritElement element;

    public BattleDebuff(Type type, long expireTick, SpiritElement element) {
        this.type = type;
        this.expireTick = expireTick;
        this.element = element;
        // Zero means no periodic trigger has been scheduled yet; nothing in this class sets it
        // later.
        this.nextTickTime = 0L;
    }

    /** 在给定列表中应用效果；同类型取较长过期时间 */
    public static void apply(List<BattleDebuff> list, Type type, long durationTicks, long now,
                             SpiritElement element) {
        if (list == null) return;
        for (BattleDebuff d : list) {
            if (d.type == type) {
                long newExpire = now + durationTicks;
                // Refreshing never shortens an effect: with expireTick 200 and now 150, a duration
                // of 30 gives 180, which is ignored, while a duration of 80 gives 230.
                if (newExpire > d.expireTick) d.expireTick = newExpire;
                return;
            }
        }
        // The element is recorded only on the first apply; a later apply of the same type keeps
        // the original element.
        list.add(new BattleDebuff(type, now + durationTicks, element));
    }

    /** 判断目标是否有某效果（含 buff） */
    public static boolean has(List<BattleDebuff> list, Type type) {
        if (list == null) return false;
        for (BattleDebuff d : list) {
            if (d.type == type) return true;
        }
        return false;
    }

    /** 移除所有已过期的效果 */
    public static void purgeExpired(List<BattleDebuff> list, long now) {
        if (list == null || list.isEmpty()) return;
        // The expiry tick itself counts as expired: an effect with expireTick 100 is removed at
        // now 100.
        list.removeIf(d -> now >= d.expireTick);
    }

    /** 创建一个用于 BattleState 的列表 */
    public static List<BattleDebuff> newList() {
        return new ArrayList<>();
    }
}
