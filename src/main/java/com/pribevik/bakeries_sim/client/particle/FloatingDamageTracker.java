package com.pribevik.bakeries_sim.client.particle;

import com.pribevik.bakeries_sim.BakeriesSimulation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.decoration.ArmorStand;

/**
 * 浮字生命周期追踪器。
 *
 * <p>同一 target 已有活跃 stand 时, 就地更新数字 + 重置 age, 而不是新建.
 *
 * <p>存储结构:
 * <ul>
 *   <li>{@link #ACTIVE}: 列表, 用于 tickAll 遍历. 元素是 {@link Tracked} = stand + age + targetEntityId.</li>
 *   <li>{@link #BY_TARGET}: 映射 targetEntityId → Tracked, 用于 add 时快速去重查找.</li>
 * </ul>
 *
 * <p>规则:
 * <ul>
 *   <li>{@link #addOrUpdate(int, ArmorStand)}: 同 targetEntityId 有活跃 Tracked → 复用旧 stand, 更新名字和位置
 *       + 重置 age, 丢弃新 stand. 否则新建 Tracked.</li>
 *   <li>{@link #tickAll()}: age++. age &gt;= {@link #LIFETIME_TICKS} (2 秒) → discard stand
 *       + 从列表和映射移除. 在 age &gt;= {@link #FADE_START_AGE} 进入淡出阶段:
 *       闪烁式 setCustomNameVisible (vanilla ArmorStand name 渲染不支持 alpha, 用 visibility toggle 模拟).</li>
 *   <li>{@link #clearAll()}: 清空全部.</li>
 * </ul>
 */
public final class FloatingDamageTracker {

    private FloatingDamageTracker() {}

    /** 用于 tickAll 遍历的活跃浮字列表 */
    private static final List<Tracked> ACTIVE = Collections.synchronizedList(new ArrayList<>());

    /** targetEntityId → Tracked, addOrUpdate 去重用. */
    private static final Map<Integer, Tracked> BY_TARGET = Collections.synchronizedMap(new HashMap<>());

    private static final int LIFETIME_TICKS = 40;   // 2 秒

    /** 每 tick 上浮距离 (blocks). */
    private static final double UP_PER_TICK = 0.03;

    /** 进入淡出阶段的 age (剩 10 tick 完全消失). */
    private static final int FADE_START_AGE = 30;

    /** 浮字追踪单元. */
    private static final class Tracked {
        final ArmorStand stand;
        final int targetEntityId;
        int age = 0;
        Tracked(ArmorStand stand, int targetEntityId) {
            this.stand = stand;
            this.targetEntityId = targetEntityId;
        }
    }

    /**
     * 注册一个新建的浮字 stand 实体, 以 stand 自身 id 作为 target id.
     */
    @Deprecated
    public static void add(ArmorStand stand) {
        if (stand == null) return;
        // Legacy entries are not put in BY_TARGET, so addOrUpdate never reuses them.
        ACTIVE.add(new Tracked(stand, stand.getId()));
        BakeriesSimulation.LOGGER.info(
                "[BakeriesSim] [v1.310.52] [DamageParticle] registered (legacy) id={} activeCount={}",
                stand.getId(), ACTIVE.size());
    }

    /**
     * 智能 add — 同 target 已有活跃浮字 → 就地刷新数字 + 重置 age, 新 stand discard.
     *
     * @param targetEntityId 浮字所属目标实体 id
     * @param stand 新 spawn 的 stand (用于读取 customName + pos; 如有替代则丢弃)
     */
    public static void addOrUpdate(int targetEntityId, ArmorStand stand) {
        if (stand == null) return;
        synchronized (BY_TARGET) {
            Tracked existing = BY_TARGET.get(targetEntityId);
            // A stand that is already removed is not reused; it falls through and a new Tracked
            // replaces this target's mapping.
            if (existing != null && !existing.stand.isRemoved()) {
                // 就地刷新: 复用旧 stand, 只更新显示名 + 位置 + 恢复名字可见 + 重置 age.
                existing.stand.setCustomName(stand.getCustomName());
                // The fade phase may have left the name hidden, so show it again.
                existing.stand.setCustomNameVisible(true);
                existing.stand.setPos(stand.getX(), stand.getY(), stand.getZ());
                // Resetting age restarts the full 40-tick life and leaves the fade phase.
                existing.age = 0;
                // 旧 stand 继续显示, 新 stand 不再需要.
                stand.discard();
                BakeriesSimulation.LOGGER.debug(
                        "[BakeriesSim] [v1.310.52] [DamageParticle] reused stand for target={} (activeCount={})",
                        targetEntityId, ACTIVE.size());
                return;
            }
            // 新建 Tracked.
            Tracked t = new Tracked(stand, targetEntityId);
            ACTIVE.add(t);
            BY_TARGET.put(targetEntityId, t);
            BakeriesSimulation.LOGGER.info(
                    "[BakeriesSim] [v1.310.52] [DamageParticle] registered id={} target={} activeCount={}",
                    stand.getId(), targetEntityId, ACTIVE.size());
        }
    }

    /**
     * 每 tick 更新所有活跃浮字 (上浮 + 淡出 + 过期剔除).
     */
    public static void tickAll() {
        // Iterating a synchronizedList needs a manual lock on the list, and it.remove() avoids
        // ConcurrentModificationException.
        synchronized (ACTIVE) {
            Iterator<Tracked> it = ACTIVE.iterator();
            while (it.hasNext()) {
                Tracked t = it.next();
                // Stands removed elsewhere are dropped from both structures without being
                // discarded again.
                if (t.stand.isRemoved()) {
                    BY_TARGET.remove(t.targetEntityId);
                    it.remove();
                    continue;
                }
                // Age is incremented before the check, so a new entry is discarded on its 40th
                // tick.
                t.age++;
                if (t.age >= LIFETIME_TICKS) {
                    t.stand.discard();
                    BY_TARGET.remove(t.targetEntityId);
                    it.remove();
                    BakeriesSimulation.LOGGER.debug(
                            "[BakeriesSim] [v1.310.52] [DamageParticle] discarded id={} target={} after age={}",
                            t.stand.getId(), t.targetEntityId, t.age);
                    continue;
                }
                // At 0.03 per tick, a stand rises about 1.17 blocks over its 39 visible ticks.
                t.stand.setPos(t.stand.getX(), t.stand.getY() + UP_PER_TICK, t.stand.getZ());
                // 淡出阶段: 闪烁式切换名字可见性 (vanilla ArmorStand name 不支持 alpha).
                if (t.age >= FADE_START_AGE) {
                    // Fade flicker toggles every 2 ticks: ages 30–31 hidden (30/2=15 is odd),
                    // 32–33 shown, 34–35 hidden, and so on until discard at 40.
                    t.stand.setCustomNameVisible(((t.age / 2) % 2) == 0);
                }
            }
        }
    }

    /** 清空全部. */
    public static void clearAll() {
        synchronized (ACTIVE) {
            // Count is taken before clearing so the log reports how many entries were dropped.
            int count = ACTIVE.size();
            for (Tracked t : ACTIVE) {
                if (t.stand != null && !t.stand.isRemoved()) t.stand.discard();
            }
            ACTIVE.clear();
            BY_TARGET.clear();
            if (count > 0) {
                BakeriesSimulation.LOGGER.info(
                        "[BakeriesSim] [v1.310.52] [DamageParticle] clearAll discarded {} entries", count);
            }
        }
    }

    /** 当前活跃数 (debug 用). */
    public static int activeCount() {
        return ACTIVE.size();
    }
}
