/*
 * Client-side entry points for spirit PvP. Two methods replace the current screen with the stats
 * screen or the bet selection screen for a target. onPvpInvite first records an incoming duel
 * invite in PendingPvpInviteState, then prints four prompt lines in chat.
 */
package com.pribevik.bakeries_sim.client.hooks;

import com.pribevik.bakeries_sim.client.screen.SpiritPvpBetSelectScreen;
import com.pribevik.bakeries_sim.client.screen.SpiritStatsScreen;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

/**
 * Spirit PvP 客户端挂接。
 * 
 * <p>设计：
 * <ul>
 *   <li>{@link #openSpiritStatsScreen()} — 客户端打开精灵属性界面</li>
 *   <li>{@link #openPvpBetSelectScreen(UUID, String)} — 客户端打开下注选择界面</li>
 *   <li>{@link #onPvpInvite(UUID, String, long)} — 收到决斗邀请,被邀者客户端聊天栏显示邀请信息</li>
 * </ul>
 */
public final class SpiritClientHooks {

    private SpiritClientHooks() {}

    public static void openSpiritStatsScreen() {
        Minecraft.getInstance().setScreen(new SpiritStatsScreen());
    }

    public static void openPvpBetSelectScreen(UUID targetUuid, String targetName) {
        Minecraft.getInstance().setScreen(new SpiritPvpBetSelectScreen(targetUuid, targetName));
    }

    /**
     * 客户端把这次邀请存进 PendingPvpInviteState；
     * 同时聊天栏插入彩色文本提示用户该按哪个键（Y=同意, N=拒绝）。
     */
    public static void onPvpInvite(UUID challengerUuid, String challengerName, long bet) {
        // 客户端记录邀请
        com.pribevik.bakeries_sim.client.pvp.PendingPvpInviteState.set(challengerUuid, challengerName, bet);

        Minecraft mc = Minecraft.getInstance();
        // The invite is stored before this check, so it stays recorded even when the chat prompt
        // is skipped for lack of a player or GUI.
        if (mc.player == null || mc.gui == null) return;

        ChatComponent chat = mc.gui.getChat();
        // The § sequences are Minecraft formatting codes inside literal text: §6 gold, §l bold, §e
        // yellow, §f white, §c red, §a green, §7 gray.
        chat.addClientSystemMessage(Component.literal("§6§l━━━━━━━━ 精灵决斗邀请 ━━━━━━━━"));
        chat.addClientSystemMessage(Component.literal("§e" + challengerName + " §f向你发起决斗, 赌注 §c￥" + bet + "§f。"));
        // This method only prints the 10-second timeout and key hints; it enforces neither.
        chat.addClientSystemMessage(Component.literal("§a按 [Y] 同意§f  /  §c按 [N] 拒绝§f  /  §710 秒无操作视为拒绝"));
        chat.addClientSystemMessage(Component.literal("§7(按键可在 选项→控制→按键绑定 里自定义,默认 Y 和 N)"));
    }
}
