/*
 * On login, clears a leftover hidden flag from the player's spirit data. It also unhides the
 * spirit entity that SpiritService.findSpirit locates, when there is one. It then writes the
 * attachment back and tells the player the state was reset. Players whose flag is already false
 * are left untouched and get no message.
 */
package com.pribevik.bakeries_sim.spirit.service;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * 清理遗留的精灵隐藏状态。
 *
 * <p>此处理器在玩家登录时检测 hidden=true 残留，自动重置为 false 并同步到可能存在的实体。
 * 实体不存在时跳过。
 */
@EventBusSubscriber(modid = "bakeries_sim")
public final class SpiritHiddenLegacyCleanup {

    private SpiritHiddenLegacyCleanup() {}

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        SpiritPlayerData data = sp.getData(ModDataAttachments.SPIRIT_DATA);
        if (!data.hidden()) return;

        // 检测到残留 hidden=true：重置 data + 实体
        BakeriesSimulation.LOGGER.info(
            "[BakeriesSim] [v1.310.64] Cleaning legacy hidden=true for player {} on login",
            sp.getName().getString());
        data.setHidden(false);
        // The lookup uses the data object before it is saved; if no entity is found, only the
        // stored flag is reset.
        BreadSpiritEntity spirit = SpiritService.findSpirit(sp, data);
        if (spirit != null) {
            spirit.setHidden(false);
        }
        // Saved after both changes, so the stored attachment and the entity both end up not
        // hidden.
        sp.setData(ModDataAttachments.SPIRIT_DATA, data);
        sp.sendSystemMessage(Component.literal(
            "§a[修复] 你的精灵隐藏状态已重置，精灵现在会正常显示。"));
    }
}
