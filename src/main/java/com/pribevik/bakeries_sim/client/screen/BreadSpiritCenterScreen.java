/*
 * Shows the player's bread spirit status and lets an unclaimed player claim one. On the first init
 * the screen sends a status query and registers itself as the handler for the reply. When onStatus
 * receives the reply it stores the packet and rebuilds the widgets, so the claim button is present
 * only while the status is unknown or unclaimed. Each frame the render method reads the stored
 * status and draws a waiting message, a not-owned message, or the spirit's name, level, power and
 * skin inside a framed box. Closing the screen unregisters the handler.
 */
package com.pribevik.bakeries_sim.client.screen;

import com.pribevik.bakeries_sim.network.ClaimSpiritPacket;
import com.pribevik.bakeries_sim.network.QuerySpiritStatusPacket;
import com.pribevik.bakeries_sim.network.SpiritStatusPacket;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkinLibrary;
import com.pribevik.bakeries_sim.spirit.data.SpiritType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * 面包精灵中心主界面。
 *
 * <p>打开时向服务端发送查询请求，收到 SpiritStatusPacket 后渲染精灵信息，
 * 并根据 claimed 状态显示领取按钮。</p>
 *
 * <p>UI 元素：</p>
 * <ul>
 *   <li>中心标题</li>
 *   <li>精灵形象占位框（200×80 区域）</li>
 *   <li>占位文字（等级/皮肤等）</li>
 *   <li>未领取时：「领取面包精灵」按钮</li>
 *   <li>底部：返回、退出</li>
 * </ul>
 *
 * @see SpiritStatusPacket
 * @see ClaimSpiritPacket
 * @see QuerySpiritStatusPacket
 */
public final class BreadSpiritCenterScreen extends Screen
        implements SpiritStatusPacket.ClientSpiritStatusHandler {

    // ==================== 状态 ====================

    private SpiritStatusPacket currentStatus;

    // ==================== 布局常量 ====================

    private static final int SLOT_W              = 200;
    /**
     * The display box size; both init and extractRenderState center it with (width - SLOT_W) / 2,
     * so a 320-px-wide screen puts it at x 60.
     */
    private static final int SLOT_H              = 80;

    private static final int TOGGLE_BTN_W        = 90;

    private static final int TOGGLE_BTN_GAP      = 10;

    private static final int NAV_BTN_W           = 70;

    private static final int NAV_BTN_GAP         = 10;

    private static final int TITLE_Y             = 20;

    private static final int SLOT_Y              = 50;

    private static final int TOGGLE_BTN_Y        = 145;

    private static final int CLAIM_BTN_Y         = 180;

    private static final int NAV_BTN_Y           = 215;

    // ==================== 颜色常量 ====================

    private static final int COLOR_SLOT_BG           = 0xFF2A2A2A;
    private static final int COLOR_SLOT_BORDER       = 0xFF6A6A6A;
    private static final int COLOR_NAME              = 0xFF55FF55;
    private static final int COLOR_INFO              = 0xFFAAAAAA;
    private static final int COLOR_STATUS_HIDDEN     = 0xFFFFAA55;
    private static final int COLOR_STATUS_SUMMONED   = 0xFF55FF55;

    // ==================== 构造 ====================

    public BreadSpiritCenterScreen() {
        super(Component.literal("面包精灵中心"));
    }

    // ==================== 初始化 ====================

    @Override
    protected void init() {
        super.init();

        int centerX = this.width / 2;
        int slotX = (this.width - SLOT_W) / 2;

        // Centers a pair of buttons plus their gap as one group: 90*2 + 10 = 190 px, so on width
        // 320 the first starts at 65 and the second at 165.
        int toggleGroupX = (this.width - (TOGGLE_BTN_W * 2 + TOGGLE_BTN_GAP)) / 2;
        int followX = toggleGroupX;
        int hideX = toggleGroupX + TOGGLE_BTN_W + TOGGLE_BTN_GAP;

        // Same centering for the bottom pair: 70*2 + 10 = 150 px, so on width 320 Return sits at
        // 85 and Exit at 165.
        int navGroupX = (this.width - (NAV_BTN_W * 2 + NAV_BTN_GAP)) / 2;
        int returnX = navGroupX;
        int exitX = navGroupX + NAV_BTN_W + NAV_BTN_GAP;

        // === 未领取时：领取按钮 ===
        if (currentStatus == null || !currentStatus.claimed()) {
            // A null status also counts as unclaimed, so the button already appears before the
            // server reply; centerX - 75 with width 150 centers it.
            addRenderableWidget(Button.builder(
                    Component.literal("§a§l领取面包精灵"),
                    btn -> {
                        ClientPacketDistributor.sendToServer(new ClaimSpiritPacket());
                        // The screen closes right after sending, without waiting for a fresh
                        // status reply.
                        Minecraft.getInstance().setScreen(null);
                    })
                    .pos(centerX - 75, CLAIM_BTN_Y)
                    .size(150, 20)
                    .build());
        }

        // === 底部功能按钮 ===
        addRenderableWidget(Button.builder(
                Component.literal("§7返回"),
                btn -> onClose())
                .pos(returnX, NAV_BTN_Y)
                .size(NAV_BTN_W, 20)
                .build());

        addRenderableWidget(Button.builder(
                Component.literal("§7退出"),
                btn -> onClose())
                .pos(exitX, NAV_BTN_Y)
                .size(NAV_BTN_W, 20)
                .build());

        // 请求服务端状态
        if (currentStatus == null) {
            // Runs only while no status is stored; when onStatus calls init again the status is
            // set, so the rebuild does not trigger another query and reply cycle.
            ClientPacketDistributor.sendToServer(new QuerySpiritStatusPacket());
            // Registering this screen routes the incoming SpiritStatusPacket to onStatus.
            SpiritStatusPacket.setClientHandler(this);
        }
    }

    // ==================== 渲染 ====================

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        int slotX = (this.width - SLOT_W) / 2;

        // === 精灵形象占位框 ===
        graphics.fill(slotX, SLOT_Y, slotX + SLOT_W, SLOT_Y + SLOT_H, COLOR_SLOT_BG);
        // 边框
        graphics.fill(slotX, SLOT_Y, slotX + SLOT_W, SLOT_Y + 1, COLOR_SLOT_BORDER);
        // The remaining border fills draw 1-px strips along the bottom, left and right edges,
        // inside the box area.
        graphics.fill(slotX, SLOT_Y + SLOT_H - 1, slotX + SLOT_W, SLOT_Y + SLOT_H, COLOR_SLOT_BORDER);
        graphics.fill(slotX, SLOT_Y, slotX + 1, SLOT_Y + SLOT_H, COLOR_SLOT_BORDER);
        graphics.fill(slotX + SLOT_W - 1, SLOT_Y, slotX + SLOT_W, SLOT_Y + SLOT_H, COLOR_SLOT_BORDER);

        // === 标题 ===
        int titleX = this.width / 2 - this.font.width("面包精灵中心") / 2;
        // The title x is the screen center minus half the width measured for the title string.
        graphics.text(font,
                Component.literal("§6§l面包精灵中心"),
                titleX, TITLE_Y, 0xFFFFFFFF, false);

        // === 精灵信息 ===
        SpiritStatusPacket s = currentStatus;
        // Three display states: no reply yet, reply says unclaimed, or claimed with full details;
        // the text is always centered inside the box.
        if (s == null) {
            String wait = "§7§l查询中...";
            int x = slotX + (SLOT_W - this.font.width(wait)) / 2;
            graphics.text(font, Component.literal(wait), x, SLOT_Y + 30, 0xFFFFFFFF, false);
        } else if (!s.claimed()) {
            String wait = "§7暂未拥有面包精灵";
            int x = slotX + (SLOT_W - this.font.width(wait)) / 2;
            graphics.text(font, Component.literal(wait), x, SLOT_Y + 30, 0xFFFFFFFF, false);
        } else {
            // 精灵名字
            String nameText = s.name();
            // Centering example: a name 40 px wide in the 200-px box starts at slotX + 80.
            int nameX = slotX + (SLOT_W - this.font.width(nameText)) / 2;
            graphics.text(font, Component.literal(nameText), nameX, SLOT_Y + 10, COLOR_NAME, false);

            // 等级 / 战力
            String levelText = "§7等级 Lv" + s.level() + "  战力 " + s.power();
            int levelX = slotX + (SLOT_W - this.font.width(levelText)) / 2;
            graphics.text(font, Component.literal(levelText), levelX, SLOT_Y + 30, COLOR_INFO, false);

            // 皮肤 + 在场状态
            String skinDisplayName = resolveSkinDisplayName(s.skinId());
            // The claimed branch always shows the present tag in the summoned colour.
            String stateText = "§a[在场]";
            int stateColor = COLOR_STATUS_SUMMONED;
            String skinStateText = "§7皮肤: " + skinDisplayName + "  " + stateText;
            int ssX = slotX + (SLOT_W - this.font.width(skinStateText)) / 2;
            graphics.text(font, Component.literal(skinStateText), ssX, SLOT_Y + 50, stateColor, false);
        }
    }

    // ==================== 辅助方法 ====================

    /**
     * 根据 skinId 查找皮肤显示名称。
     * 委托给 {@link SpiritSkinLibrary#find(SpiritType, String)}。
     * 找不到时返回"默认皮肤"。
     */
    private static String resolveSkinDisplayName(String skinId) {
        // The lookup always uses the SWEET_DOUGH type; a null entry falls back to the default skin
        // label.
        SpiritSkinLibrary.SkinEntry entry = SpiritSkinLibrary.find(SpiritType.SWEET_DOUGH, skinId);
        return entry != null ? entry.displayName() : "默认皮肤";
    }

    /** 状态未知或未隐藏时视为正在跟随。 */
    private static boolean isFollowing(SpiritStatusPacket s) {
        return s == null || !s.hidden();
    }

    /**
     * The follow and hide labels are opposites: while following, the follow label reads as the
     * current state and the hide label as an action, and the reverse once hidden.
     */
    private static String buildFollowButtonText(SpiritStatusPacket s) {
        return isFollowing(s) ? "§7[正在跟随]"
                : "§a§l召唤显示精灵";
    }

    private static String buildHideButtonText(SpiritStatusPacket s) {
        return isFollowing(s) ? "§b§l隐藏精灵" : "§7[已隐藏]";
    }

    // ==================== 网络回调 ====================

    @Override
    public void onStatus(SpiritStatusPacket status) {
        // The status is stored before clearing and re-running init, so init decides the claim
        // button from the new state and skips the query.
        this.currentStatus = status;
        this.clearWidgets();
        this.init(); // 状态变化后重建 UI（显示/删除按钮）
    }

    @Override
    public void onClose() {
        // Unregistering stops later status packets from being delivered to a closed screen.
        SpiritStatusPacket.clearClientHandler();
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the screen is open.
        return false;
    }
}
