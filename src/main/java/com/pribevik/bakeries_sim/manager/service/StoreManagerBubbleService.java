/*
 * Shows short random speech bubbles above store manager entities. The event hooks pick a line from
 * a themed pool and show it for 60 ticks. A tick counter runs an idle pass every 6000 calls: it
 * finds each online player's managers near their branch and gives each an idle line for 100 ticks.
 * Every path goes through pushIfFree, which skips null or removed entities and any manager whose
 * bubble text is non-empty, so a bubble that is already showing is never replaced. The counter and
 * the Random are static and shared by all callers.
 */
package com.pribevik.bakeries_sim.manager.service;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.manager.data.ManagerEntry;
import com.pribevik.bakeries_sim.manager.entity.StoreManagerEntity;
import com.pribevik.bakeries_sim.shop.branch.StoreBranch;
import com.pribevik.bakeries_sim.shop.branch.StoreBranchSavedData;

import java.util.Optional;
import java.util.Random;

import net.minecraft.server.MinecraftServer;

/**
 * 店长对话气泡触发器 — 被各业务点调用, 把随机台词推给传入的 StoreManagerEntity.
 * 店长已有气泡在显示时不覆盖.
 *
 * 心跳: 每 IDLE_INTERVAL_TICKS 给所有在线玩家的店长从 IDLE_LINES 挑一句.
 */
public final class StoreManagerBubbleService {

    private StoreManagerBubbleService() {}

    private static final int BUBBLE_TICKS_EVENT = 60;   // 3 秒 (事件触发)
    private static final int BUBBLE_TICKS_IDLE  = 100;  // 5 秒 (休眠心跳)
    /**
     * 20 × 60 × 5 = 6000 ticks.
     */
    private static final int IDLE_INTERVAL_TICKS = 20 * 60 * 5; // 5 分钟心跳

    private static final String[] STOCK_LINES = {
            "上货中...", "补一下货~", "架子空了得补!", "该上新品了", "码整齐点~"
    };
    private static final String[] PRICE_LINES = {
            "记账...", "定个价", "算算成本", "这个卖多少呢?", "标价啦~"
    };
    private static final String[] GREET_LINES = {
            "欢迎光临!", "您好呀~", "看看新品?", "常来常来!", "招呼一下~"
    };
    private static final String[] LOW_STOCK_LINES = {
            "库存告急!", "老板, 该进货了!", "架子上没货了...", "得补货了!", "货源紧张..."
    };
    private static final String[] IDLE_LINES = {
            "生意如何啊...", "今天客人多吗?", "该擦下架子了", "喝口水~",
            "算算今天流水", "希望顾客都满意", "面包香味真好闻"
    };

    /**
     * A single unseeded Random serves every pool.
     */
    private static final Random RNG = new Random();

    public static void onStock(StoreManagerEntity m) { pushIfFree(m, pick(STOCK_LINES)); }
    public static void onPrice(StoreManagerEntity m) { pushIfFree(m, pick(PRICE_LINES)); }
    public static void onGreet(StoreManagerEntity m) { pushIfFree(m, pick(GREET_LINES)); }
    public static void onLowStock(StoreManagerEntity m) { pushIfFree(m, pick(LOW_STOCK_LINES)); }

    /** 由外部每个服务器 tick 调用一次; 计数到心跳间隔时推送闲置台词. */
    private static long tickCounter = 0;
    /**
     * tickCounter is never reset, so heartbeats fire on calls 6000, 12000 and so on, counted from
     * class load rather than from any one world.
     */
    public static void onServerTick(MinecraftServer server) {
        tickCounter++;
        if (tickCounter % IDLE_INTERVAL_TICKS != 0) return;
        // 心跳触发: 遍历所有在线玩家的店长 NPC, 推送闲置台词
        for (net.minecraft.server.level.ServerPlayer sp : server.getPlayerList().getPlayers()) {
            com.pribevik.bakeries_sim.manager.data.StoreManagerData md =
                    sp.getData(com.pribevik.bakeries_sim.data.ModDataAttachments.STORE_MANAGER.get());
            if (md.managers().isEmpty()) continue;
            for (ManagerEntry me : md.managers()) {
                // A manager whose branch id is no longer in the overworld's branch data is
                // skipped.
                Optional<StoreBranch> bopt = StoreBranchSavedData.get(server.overworld()).byId(me.branchId());
                if (bopt.isEmpty()) continue;
                StoreBranch b = bopt.get();
                // getLevel returns null when the server has no level for the branch's dimension.
                net.minecraft.server.level.ServerLevel lvl = server.getLevel(b.dimension());
                if (lvl == null) continue;
                // The box spans the full build height and reaches 32 blocks past the branch radius
                // on X and Z. For example, a center at x=100 with radius 10 covers x from 58 to
                // 142.
                net.minecraft.world.phys.AABB scan = new net.minecraft.world.phys.AABB(
                        b.center().getX() - b.radius() - 32, lvl.getMinY(),
                        b.center().getZ() - b.radius() - 32,
                        b.center().getX() + b.radius() + 32, lvl.getMaxY(),
                        b.center().getZ() + b.radius() + 32);
                // Keeps live managers that have some owner and the same branch id; the owner UUID
                // is not compared to this player's.
                for (StoreManagerEntity m : lvl.getEntitiesOfClass(StoreManagerEntity.class, scan,
                        e -> !e.isRemoved() && e.ownerUuid().isPresent() &&
                             e.branchId() == me.branchId())) {
                    pushIfFree(m, pick(IDLE_LINES), BUBBLE_TICKS_IDLE);
                }
            }
        }
        // Logged on every heartbeat, even when no manager was found.
        BakeriesSimulation.LOGGER.debug("[Bubble] idle heartbeat pushed");
    }

    private static void pushIfFree(StoreManagerEntity m, String text) {
        pushIfFree(m, text, BUBBLE_TICKS_EVENT);
    }

    private static void pushIfFree(StoreManagerEntity m, String text, int ticks) {
        if (m == null || m.isRemoved()) return;
        String cur = m.bubbleText();
        // Null and empty text both count as free.
        if (cur != null && !cur.isEmpty()) return;
        m.showBubble(text, ticks);
    }

    private static String pick(String[] pool) {
        // Uniform pick over the pool; each pool here holds five or seven lines.
        return pool[RNG.nextInt(pool.length)];
    }
}
