/*
 * Schedules an automatic respawn when a bread spirit dies on the server and carries it out about
 * one second later. The death handler acts only for spirits with an online owner who has unlocked
 * spirits. It clears the owner's summoned flag and spirit UUID, then records the owner's UUID and
 * a due game tick in the shared PENDING map. The post-level-tick handler removes entries whose
 * tick has arrived. It calls SpiritService.respawnAfterDeath for each owner still online and
 * messages them.
 */
package com.pribevik.bakeries_sim.spirit.service;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

/**
 * 精灵自动复活系统：精灵死亡后 1 秒自动召回到主人身边。
 *
 * <p>触发机制 (事件订阅):
 * <ul>
 *   <li>{@link LivingDeathEvent}: 拦截 BreadSpiritEntity 死亡, 把该精灵的主人 UUID 加入待复活列表.</li>
 *   <li>{@link LevelTickEvent.Post}: 每 tick 检查待复活队列, 满 1 秒 (20 ticks) 就执行 respawnAfterDeath.</li>
 * </ul>
 *
 * <p>线程安全: 待复活队列使用 {@link ConcurrentHashMap}.
 */
@EventBusSubscriber(modid = "bakeries_sim")
public final class SpiritAutoRespawn {

    /** 死亡后等待秒数 → tick. 1 秒 = 20 ticks. */
    private static final int RESPAWN_DELAY_TICKS = 20;

    private SpiritAutoRespawn() {}

    /** 玩家 UUID → 应复活时刻的服务器 tick number. */
    private static final Map<UUID, Long> PENDING = new ConcurrentHashMap<>();

    @SubscribeEvent
    public static void onSpiritDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof BreadSpiritEntity spirit)) return;
        // Deaths seen on the client side are ignored, so only the server schedules respawns.
        if (!(spirit.level() instanceof ServerLevel sl)) return;

        // 必须有 ownerUuid, 否则找不到主人
        java.util.UUID ownerUuid = spirit.ownerUuid();
        if (ownerUuid == null) return;

        ServerPlayer owner = sl.getServer().getPlayerList().getPlayer(ownerUuid);
        // With the owner offline nothing is queued and the attachment is left unchanged, so the
        // stored spirit UUID still points at the dead entity.
        if (owner == null) {
            // 玩家离线 — 下次登录后需重新召唤, 这里不做
            BakeriesSimulation.LOGGER.info(
                "[v1.311.25] Spirit died but owner offline (UUID={}), owner needs to re-summon on next login.",
                ownerUuid);
            return;
        }

        SpiritPlayerData data = owner.getData(ModDataAttachments.SPIRIT_DATA);
        if (!data.unlocked()) {
            // 没解锁 — 死亡不影响
            return;
        }
        // 清状态 — 不管战斗/非战斗都一样处理
        data.setSummoned(false);
        data.setSpiritUuid(null);
        owner.setData(ModDataAttachments.SPIRIT_DATA, data);

        // 加入待复活队列, 1 秒后复活
        long respawnAt = sl.getGameTime() + RESPAWN_DELAY_TICKS;
        PENDING.put(ownerUuid, respawnAt);
        BakeriesSimulation.LOGGER.info(
            "[v1.311.25] Spirit died (owner={}, combat={}), scheduled auto-respawn at tick {}",
            owner.getName().getString(), spirit.isCombatMode(), respawnAt);
    }

    /** 每 tick 检查待复活队列. */
    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Checked before the level cast so that ticks with nothing queued cost only one map call.
        if (PENDING.isEmpty()) return;
        if (!(event.getLevel() instanceof ServerLevel sl)) return;
        // Game time is read from whichever server level is ticking, which need not be the level
        // where the spirit died.
        long now = sl.getGameTime();
        var it = PENDING.entrySet().iterator();
        while (it.hasNext()) {
            var e = it.next();
            // An entry fires once now reaches its due tick, so the entry due at 1020 fires on tick
            // 1020.
            if (e.getValue() > now) continue;
            // 时间到, 执行复活
            java.util.UUID ownerUuid = e.getKey();
            // The entry is removed before the owner lookup, so an owner who went offline in the
            // meantime loses this respawn rather than having it retried.
            it.remove();
            ServerPlayer owner = sl.getServer().getPlayerList().getPlayer(ownerUuid);
            if (owner == null) continue;
            // 通过 respawnAfterDeath 复活
            String msg = SpiritService.respawnAfterDeath(owner);
            owner.sendSystemMessage(Component.literal(
                "\u00a7e【面包精灵】\u00a7r战斗中倒下了，已自动复活回到你身边！"));
            BakeriesSimulation.LOGGER.info(
                "[v1.311.25] Auto-respawned spirit for player {} after death (PVE/PVP/other): {}",
                owner.getName().getString(), msg);
        }
    }
}
