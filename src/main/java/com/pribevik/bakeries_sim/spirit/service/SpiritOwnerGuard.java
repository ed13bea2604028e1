package com.pribevik.bakeries_sim.spirit.service;

import com.pribevik.bakeries_sim.spirit.entity.BreadSpiritEntity;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * 服务端精灵归属统一校验。
 *
 * <ul>
 *   <li>玩家原有精灵 owner=自己 → 通过校验</li>
 *   <li>没有 owner 的精灵（NPC）→ <b>拒绝</b></li>
 *   <li>其他玩家的精灵 → <b>拒绝</b></li>
 * </ul>
 */
public final class SpiritOwnerGuard {
    private SpiritOwnerGuard() {}

    /**
     * 校验 player 是否能控制 spirit，不能则发红色提示并返回 false。
     *
     * <p>使用模板：
     * <pre>{@code
     * if (!SpiritOwnerGuard.checkOwner(player, spirit, "收回")) return;
     * }</pre>
     *
     * @param player 触发操作的玩家（须为服务端 ServerPlayer 或客户端 Player，自行处理 client-side）
     * @param spirit 目标精灵
     * @param actionLabel 中文动词，如 "收回" "切换战斗" "喂食" —— 仅用于提示文字
     * @return true 表示通过，可继续；false 表示应中止 handler
     */
    public static boolean checkOwner(Player player, BreadSpiritEntity spirit, String actionLabel) {
        UUID ownerId = spirit.ownerUuid();
        if (ownerId != null && ownerId.equals(player.getUUID())) return true;
        // 仅在服务端发提示
        if (!player.level().isClientSide()) {
            String reason = ownerId == null
                    ? "§c这只精灵不属于任何玩家 (NPC), 无法" + actionLabel + "。"
                    : "§c这不是你的面包精灵, 你无法" + actionLabel + "。";
            player.sendSystemMessage(Component.literal(reason).withStyle(ChatFormatting.RED));
        }
        return false;
    }
}
