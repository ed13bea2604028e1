/*
 * Draws the quality refresher's container panel and its labels. extractContents fills a beige
 * panel with a gold title strip, then, with the pose translated to the panel origin, draws an
 * 18-px backplate behind each active slot before the base class draws the slot contents. The first
 * three menu slots are treated as the machine's two inputs and result: they get custom-coloured
 * frames, and extractLabels places "+" and "→" between them with captions underneath. Every other
 * slot uses the vanilla slot sprite.
 */
package com.pribevik.bakeries_sim.client.screen;

import com.pribevik.bakeries_sim.menu.QualityRefresherMenu;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/**
 * 品质刷新机界面。
 *
 * <p>前 3 个机器槽（物品、物品、合成）用浅米色与深色描边绘制；其余槽位使用原版 {@code container/slot}。</p>
 */
public final class QualityRefresherScreen extends AbstractContainerScreen<QualityRefresherMenu> {

    /**
     * Vanilla slot sprite used behind every slot from index 3 onward.
     */
    private static final Identifier DEFAULT_SLOT_SPRITE = Identifier.withDefaultNamespace("container/slot");

    /** 面板背景 */
    private static final int COLOR_PANEL_BG = 0xFFF5E6C8;
    private static final int COLOR_TITLE_BG = 0xFFD4A843;
    private static final int COLOR_TITLE_BORDER = 0xFF8B6914;
    private static final int COLOR_TITLE_TEXT = 0xFF4A3010;

    /** 机器槽位（前 3 格） */
    private static final int COLOR_MACHINE_SLOT_BORDER = 0xFF8B6914;
    private static final int COLOR_MACHINE_SLOT_BG = 0xFFE8D6A4;

    public QualityRefresherScreen(QualityRefresherMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
    }

    @Override
    protected void init() {
        super.init();
        // Centers the panel; for example, width 400 with imageWidth 176 gives leftPos 112.
        this.leftPos = (this.width - this.imageWidth) / 2;
        this.topPos = (this.height - this.imageHeight) / 2;
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int left = this.leftPos;
        int top = this.topPos;
        graphics.fill(left, top, left + this.imageWidth, top + this.imageHeight, COLOR_PANEL_BG);
        // A 22-px title strip followed by a 1-px border line at y + 22.
        graphics.fill(left, top, left + this.imageWidth, top + 22, COLOR_TITLE_BG);
        graphics.fill(left, top + 22, left + this.imageWidth, top + 23, COLOR_TITLE_BORDER);

        // Slot x/y are panel-relative, so translating by the panel origin lets the backplates use
        // them directly; pop restores the pose for the base class drawing.
        graphics.pose().pushMatrix();
        graphics.pose().translate(left, top);
        drawSlotBackplates(graphics);
        graphics.pose().popMatrix();
        // The base class draws after the backplates so that the items appear on top of them.
        super.extractContents(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * 为可交互槽绘制背景：前 3 个机器槽为浅色块 + 深色描边；其余为 {@code container/slot}。
     */
    private void drawSlotBackplates(GuiGraphicsExtractor graphics) {
        for (int i = 0; i < this.menu.slots.size(); i++) {
            Slot slot = this.menu.slots.get(i);
            // Inactive slots get no backplate.
            if (!slot.isActive()) {
                continue;
            }
            // The frame starts 1 px up and left of the slot's 16-px item area, which gives an
            // 18×18 frame around it.
            int frameX = slot.x - 1;
            int frameY = slot.y - 1;
            if (i < 3) {
                drawMachineSlotBackplate(graphics, frameX, frameY);
            } else {
                graphics.blitSprite(
                        RenderPipelines.GUI_TEXTURED,
                        DEFAULT_SLOT_SPRITE,
                        frameX,
                        frameY,
                        18,
                        18);
            }
        }
    }

    private static void drawMachineSlotBackplate(GuiGraphicsExtractor graphics, int x, int y) {
        // Fills the inner 16×16 area, then four 1-px strips for the top, left, bottom and right
        // edges.
        graphics.fill(x + 1, y + 1, x + 17, y + 17, COLOR_MACHINE_SLOT_BG);
        graphics.fill(x, y, x + 18, y + 1, COLOR_MACHINE_SLOT_BORDER);
        graphics.fill(x, y, x + 1, y + 18, COLOR_MACHINE_SLOT_BORDER);
        graphics.fill(x, y + 17, x + 18, y + 18, COLOR_MACHINE_SLOT_BORDER);
        graphics.fill(x + 17, y, x + 18, y + 18, COLOR_MACHINE_SLOT_BORDER);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Labels use the same panel-relative coordinates as slot.x and slot.y.
        graphics.text(
                this.font,
                Component.literal("品质刷新机"),
                8,
                7,
                COLOR_TITLE_TEXT,
                false);

        // Guards the get(0..2) calls below when the menu has fewer than three slots.
        if (this.menu.slots.size() < 3) {
            return;
        }

        int slotW = 18;
        int x1 = machineFrameX(0);
        int x2 = machineFrameX(1);
        int x3 = machineFrameX(2);
        int slotY = machineFrameY(0);

        // Each symbol is centered in the gap between a frame's right edge and the next frame's
        // left edge; for example, x1 26 and x2 62 give (26 + 18 + 62) / 2 = 53.
        int plusCenter = (x1 + slotW + x2) / 2;
        int arrowCenter = (x2 + slotW + x3) / 2;
        int symbolY = slotY + 6;

        graphics.text(this.font, Component.literal("+"), plusCenter - this.font.width("+") / 2, symbolY, COLOR_TITLE_TEXT, false);
        graphics.text(this.font, Component.literal("→"), arrowCenter - this.font.width("→") / 2, symbolY, COLOR_TITLE_TEXT, false);

        // Captions sit 4 px below the bottom of the 18-px frames.
        int labelY = slotY + slotW + 4;
        drawCenteredLabel(graphics, "物品", x1, labelY, slotW);
        drawCenteredLabel(graphics, "物品", x2, labelY, slotW);
        drawCenteredLabel(graphics, "合成", x3, labelY, slotW);

        // The inventory caption uses a fixed panel position rather than one derived from the slot
        // positions.
        graphics.text(this.font, Component.literal("物品栏"), 8, 72, COLOR_TITLE_TEXT, false);
    }

    private int machineFrameX(int index) {
        return this.menu.slots.get(index).x - 1;
    }

    private int machineFrameY(int index) {
        return this.menu.slots.get(index).y - 1;
    }

    private void drawCenteredLabel(GuiGraphicsExtractor graphics, String text, int frameX, int y, int width) {
        // Centers the text across the frame width; a 12-px word in an 18-px frame starts 3 px in.
        int textX = frameX + (width - this.font.width(text)) / 2;
        graphics.text(this.font, Component.literal(text), textX, y, COLOR_TITLE_TEXT, false);
    }
}
