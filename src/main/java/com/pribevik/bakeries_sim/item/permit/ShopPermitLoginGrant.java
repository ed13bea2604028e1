/*
 * On each server-side login, hands a player one shop permit the first time only, tracked by a
 * per-player flag in a data attachment. A player who already owns branches, counted from world
 * saved data by UUID, only gets the flag set, with no permit. Otherwise the permit goes into the
 * inventory, then into an empty offhand, and is dropped at the player as a last resort. The flag
 * is set on every path that gets past the first check, so later logins return early.
 */
package com.pribevik.bakeries_sim.item.permit;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.BakeriesSimPlayerData;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.registry.ModItems;
import com.pribevik.bakeries_sim.shop.branch.StoreBranchSavedData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * 登入时发 1 张开店许可牌,每个玩家只发一次。
 *
 * <p><b>触发时机</b>:{@link PlayerEvent.PlayerLoggedInEvent}。</p>
 *
 * <p>是否已发放由 {@link BakeriesSimPlayerData#hasReceivedInitialPermit()} 记录,
 * 丢弃或消耗许可牌都不会让 flag 复位。</p>
 *
 * <p>已建有分店({@link StoreBranchSavedData#branchCount} > 0)的老玩家只把 flag 翻为 true,不补发。</p>
 */
public final class ShopPermitLoginGrant {

    private ShopPermitLoginGrant() {}

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Client-side or non-server players are ignored; the grant runs only on the server.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;

        BakeriesSimPlayerData data = player.getData(ModDataAttachments.PLAYER_DATA);
        // This early return makes repeated logins harmless once the flag is true.
        if (data.hasReceivedInitialPermit()) return;

        // 已有分店的老玩家:只标记 flag,不补发。
        int existingBranches = StoreBranchSavedData.get(level).branchCount(player.getUUID());
        // Any count above zero marks the player as already set up; zero or fewer falls through to
        // the grant.
        if (existingBranches > 0) {
            data.setHasReceivedInitialPermit(true);
            BakeriesSimulation.LOGGER.info(
                    "[BakeriesSim] [v1.311.62] 老玩家 {} 已建 {} 个分店, 标记 hasReceivedInitialPermit=true (不补发)",
                    player.getName().getString(), existingBranches);
            return;
        }

        // 背包首发 1 张开店许可牌,背包满放副手,副手也有物品则 drop。
        ItemStack permit = new ItemStack(ModItems.BRANCH_LICENSE.get(), 1);
        // With a count of 1, add either stores the stack or returns false when there is no room.
        boolean added = player.getInventory().add(permit);
        if (!added) {
            ItemStack offhand = player.getOffhandItem();
            if (offhand.isEmpty()) {
                player.setItemInHand(InteractionHand.OFF_HAND, permit);
            } else {
                // This is reached only when the inventory and the offhand are both occupied.
                player.drop(permit, false);
            }
        }

        // The flag is set after any of the three placements, so a dropped permit that is never
        // picked up is not granted again.
        data.setHasReceivedInitialPermit(true);
        player.sendSystemMessage(Component.literal(
                "§a欢迎!你已获得 1 张【开店许可牌】。Shift+右键地面激活 20×20 方形店铺开始经营。"));

        BakeriesSimulation.LOGGER.info(
                "[BakeriesSim] [v1.311.62] 新玩家 {} 首登获得开店许可牌 x1, flag 已翻 true",
                player.getName().getString());
    }
}
