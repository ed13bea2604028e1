/*
 * Shows a centered dialog where the player names a shop claim before activating it. init builds
 * the name box and the confirm and cancel buttons. The responder keeps confirm disabled until the
 * stripped text is non-empty. Enter or the confirm button calls submitAndClose, which sends
 * ActivateShopClaimPacket with the stored position, hand and stripped name, then closes the
 * screen. Rendering draws the backdrop and the bordered panel first, then lets the widgets paint
 * on top.
 */
package com.pribevik.bakeries_sim.client.screen;

import com.pribevik.bakeries_sim.network.ActivateShopClaimPacket;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * 激活店铺地皮时弹出的命名界面。
 *
 * <p>玩家输入一个最多 32 字的店铺名称，点击"确认激活"后，
 * 客户端把 {@link ActivateShopClaimPacket} 发回服务端。</p>
 */
public final class ShopClaimNameScreen extends Screen {

    /** 地皮中心位置，随激活请求发回服务端 */
    private final BlockPos targetPos;
    /** 玩家使用的手，随激活请求发回服务端 */
    private final InteractionHand hand;

    /**
     * Both widgets are rebuilt on every init call; onTextChanged and keyPressed read
     * confirmButton, so it must exist before the user can type.
     */
    private EditBox nameEdit;
    private Button confirmButton;

    private static final int PANEL_W = 220;
    private static final int PANEL_H = 130;
    /** 店铺名称最大长度 */
    private static final int MAX_NAME_LENGTH = 32;

    public ShopClaimNameScreen(BlockPos targetPos, InteractionHand hand) {
        super(Component.literal("激活店铺地皮"));
        this.targetPos = targetPos;
        this.hand = hand;
    }

    @Override
    protected void init() {
        super.init();

        // Centers the panel, for example a width of 420 gives panelX = (420 - 220) / 2 = 100.
        int panelX = (width - PANEL_W) / 2;
        int panelY = (height - PANEL_H) / 2;

        // 名称输入框
        nameEdit = new EditBox(font, panelX + 16, panelY + 42, 188, 20,
                Component.literal("店铺名称"));
        nameEdit.setMaxLength(MAX_NAME_LENGTH);
        nameEdit.setHint(Component.literal("请输入店铺名称（最多 " + MAX_NAME_LENGTH + " 字）"));
        // The value is set before the responder is attached, so the responder does not run here
        // while confirmButton is still null.
        nameEdit.setValue("");
        nameEdit.setResponder(this::onTextChanged);
        addRenderableWidget(nameEdit);
        setInitialFocus(nameEdit);

        // 确认 / 取消
        confirmButton = Button.builder(Component.literal("§a确认激活"), btn -> submitAndClose())
                .bounds(panelX + 20, panelY + PANEL_H - 32, 80, 20)
                .build();
        // Starts disabled to match the empty field; only onTextChanged turns it on.
        confirmButton.active = false;
        addRenderableWidget(confirmButton);

        Button cancelButton = Button.builder(Component.literal("§c取消"), btn -> onClose())
                .bounds(panelX + PANEL_W - 100, panelY + PANEL_H - 32, 80, 20)
                .build();
        addRenderableWidget(cancelButton);
    }

    /** 输入变更：把首尾空白去掉后若为空，则禁用确认按钮。 */
    private void onTextChanged(String text) {
        // strip removes Unicode whitespace, so an input such as "   " becomes empty and keeps
        // confirm disabled.
        String trimmed = text == null ? "" : text.strip();
        confirmButton.active = !trimmed.isEmpty();
    }

    /** 校验+发包+关闭界面。 */
    private void submitAndClose() {
        String name = nameEdit.getValue().strip();
        // A second guard so a whitespace-only name is never sent, whichever path called this
        // method.
        if (name.isEmpty()) {
            return;
        }
        ClientPacketDistributor.sendToServer(
                ActivateShopClaimPacket.of(targetPos, hand, name));
        onClose();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        int key = event.key();
        // Main and keypad Enter submit only while confirm is enabled; any other key, or Enter
        // while disabled, goes to super, which still handles Escape.
        if ((key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) && confirmButton.active) {
            submitAndClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        // Dims the whole screen behind the panel.
        graphics.fill(0, 0, width, height, 0x88000000);

        int panelX = (width - PANEL_W) / 2;
        int panelY = (height - PANEL_H) / 2;

        // 面板
        graphics.fill(panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, 0xE0000000);
        // These four 1-pixel fills draw the top, bottom, left and right edges of the panel border.
        graphics.fill(panelX, panelY, panelX + PANEL_W, panelY + 1, 0xFFFFD700);
        graphics.fill(panelX, panelY + PANEL_H - 1, panelX + PANEL_W, panelY + PANEL_H, 0xFFFFD700);
        graphics.fill(panelX, panelY, panelX + 1, panelY + PANEL_H, 0xFFFFD700);
        graphics.fill(panelX + PANEL_W - 1, panelY, panelX + PANEL_W, panelY + PANEL_H, 0xFFFFD700);

        // 标题
        drawCentered(graphics, Component.literal("§6§l激活店铺地皮"),
                panelX + PANEL_W / 2, panelY + 10, 0xFFFFFFFF);

        // 副标题：中心 + 大小
        drawCentered(graphics,
                Component.literal("§7中心 (" + targetPos.getX() + ", " + targetPos.getZ() + ") · 20×20 方形"),
                panelX + PANEL_W / 2, panelY + 24, 0xFFAAAAAA);

        // 标签
        graphics.text(font, Component.literal("§7店铺名称："), panelX + 16, panelY + 32, 0xFFAAAAAA, false);

        // 提示
        drawCentered(graphics,
                Component.literal("§8确认后消耗 1 张开店许可牌"),
                panelX + PANEL_W / 2, panelY + PANEL_H - 46, 0xFF666666);

        // Called last so the edit box and buttons are drawn over the panel fills.
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
    }

    private void drawCentered(GuiGraphicsExtractor graphics, Component text, int cx, int y, int color) {
        // Offsets by half the text width, for example a width of 60 at cx 210 starts at x 180.
        int w = font.width(text);
        graphics.text(font, text, cx - w / 2, y, color, false);
    }

    @Override
    public boolean isPauseScreen() {
        // Returns false, so the game does not pause while this dialog is open.
        return false;
    }
}
