/*
 * Keeps the active custom shop entry list as an immutable snapshot behind a volatile reference, so
 * readers always see one whole old or new set without locking. replace publishes the new snapshot
 * first. Then, if a server with an overworld is running, it trims persisted stock to the new
 * entries and sends the list packet to every online player. Any failure in that step is logged and
 * swallowed so loading is never interrupted.
 */
package com.pribevik.bakeries_sim.shop.custom;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.network.ShopCustomListPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * 运行时自定义商品快照. 通过不可变 Snapshot + volatile 引用替换实现热重载无锁切换:
 *
 * <ul>
 *   <li>{@link #current()} — 读取当前快照</li>
 *   <li>{@link #replace(Snapshot)} — 整体替换快照 (热重载)</li>
 * </ul>
 *
 * <p>Snapshot 只保存 {@link ShopCustomEntry} 描述, 不持有 ItemStack 实例.</p>
 */
public final class ShopCustomRegistry {

    /**
     * Starts as EMPTY, so find returns null for every key until the first replace.
     */
    private static volatile Snapshot current = Snapshot.EMPTY;

    private ShopCustomRegistry() {}

    public static Snapshot current() { return current; }

    /** 按稳定键查找. */
    public static ShopCustomEntry find(String key) {
        // Reads the volatile field once; an unknown key yields null.
        return current.byKey().get(key);
    }

    /**
     * 替换快照; 服务器运行中时同时触发 {@link ShopCustomStockData#reconcileAfterReload}
     * 把新快照里不存在的 key 的残留库存清掉, 并向所有在线玩家推送新列表.
     */
    public static void replace(Snapshot snapshot) {
        // Assigned before the reconcile step, so the new snapshot stays in effect even if that
        // step throws.
        current = snapshot;
        BakeriesSimulation.LOGGER.info("[ShopCustom] registry replaced, 有效 {} 条", snapshot.entries().size());
        // 尝试清理已不存在的库存; 服务器若未启动则跳过(不阻塞加载流程).
        try {
            MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
            if (server != null) {
                ServerLevel overworld = server.overworld();
                if (overworld != null) {
                    ShopCustomStockData.get(overworld).reconcileAfterReload(snapshot.entries());
                    for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                        ShopCustomListPacket.sendTo(player);
                    }
                }
            }
        } catch (Throwable t) {
            // Catches Throwable, so errors thrown during reconcile or packet sending also end up
            // here rather than propagating to the caller.
            BakeriesSimulation.LOGGER.warn("[ShopCustom] reconcile/broadcast 跳过 (服务器未启动?): {}", t.getMessage());
        }
    }

    /** 不可变快照. */
    public record Snapshot(List<ShopCustomEntry> entries, Map<String, ShopCustomEntry> byKey) {
        public static final Snapshot EMPTY = new Snapshot(Collections.emptyList(), Collections.emptyMap());

        public static Snapshot of(List<ShopCustomEntry> list) {
            Map<String, ShopCustomEntry> map = new LinkedHashMap<>();
            // With duplicate keys the later entry wins in the map while the list keeps both; for
            // [a1, b, a2] the map is {a=a2, b} but entries has three items.
            for (ShopCustomEntry e : list) map.put(e.key(), e);
            // Copies the input list, so later changes to the caller's list do not reach the
            // snapshot.
            return new Snapshot(Collections.unmodifiableList(new ArrayList<>(list)),
                    Collections.unmodifiableMap(map));
        }
    }
}
