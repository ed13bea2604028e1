/*
 * Re-sends a player's baker title whenever a server player logs in, respawns or changes dimension,
 * by handing that player to BakerLevelProvider.refreshTitleSync. All three handlers do the same
 * thing and differ only in the event they listen to.
 */
package com.pribevik.bakeries_sim.baker;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * 头顶烘焙师称号同步。
 *
 * <p>称号附件（BAKER_TITLE_LEVEL / BAKER_TITLE_VISIBLE）不存档，
 * 登入、重生、换维度时由 {@link BakerLevelProvider#refreshTitleSync} 从 PLAYER_DATA 重新写入并下发。
 */
public final class BakerTitleSyncHandler {

    private BakerTitleSyncHandler() {}

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // The instanceof pattern skips any entity that is not a ServerPlayer and binds the cast in
        // one step; the other two handlers repeat this guard.
        if (event.getEntity() instanceof ServerPlayer player) BakerLevelProvider.refreshTitleSync(player);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) BakerLevelProvider.refreshTitleSync(player);
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) BakerLevelProvider.refreshTitleSync(player);
    }
}
