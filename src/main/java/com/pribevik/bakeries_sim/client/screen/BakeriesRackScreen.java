/*
 * Client screen for a rack menu with up to four priced slots, switched by `menu.ownerMode()`. In
 * owner mode, clicking a price plate starts editing it, digits are typed in, and the save button
 * sends all four prices in a `SetRackPricesPacket`; the tear button sends menu button id 0 and
 * closes the screen. In buyer mode, clicking a plate sends a `BuyRackSlotPacket` for that slot.
 * Price strings live locally in `priceTexts`, seeded from the menu in `init`, and `editingSlot`
 * marks the plate being edited. Every display and save path clamps a price to 0..9999. Backgrounds
 * and plates are filled before `super.extractContents`, and price text is drawn again afterwards.
 */
package com.pribevik.bakeries_sim.client.screen;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.menu.BakeriesRackMenu;
import com.pribevik.bakeries_sim.network.BuyRackSlotPacket;
import com.pribevik.bakeries_sim.network.SetRackPricesPacket;
import com.pribevik.bakeries_sim.registry.ModItems;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.lwjgl.glfw.GLFW;

public final class BakeriesRackScreen extends AbstractContainerScreen<BakeriesRackMenu> {
    private static final int PRICE_PLATE_WIDTH = 38;
    private static final int PRICE_PLATE_HEIGHT = 16;
    private static final long MAX_PRICE = 9999L;
    /**
     * One editable string per plate. A null entry reads as "0" through currentPriceText.
     */
    private final String[] priceTexts = new String[4];
    /**
     * -1 means no plate is being edited. It is set to a slot only by an owner-mode plate click.
     */
    private int editingSlot = -1;
    private Button saveButton;
    private Button tearButton;

    public BakeriesRackScreen(BakeriesRackMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        BakeriesSimulation.LOGGER.info(
                "[BakeriesSim] Construct BakeriesRackScreen pos={} rackSlots={} ownerMode={} title={}",
                menu.pos().toShortString(),
                menu.rackSlots(),
                menu.ownerMode(),
                title.getString()
        );
    }

    @Override
    protected void init() {
        super.init();
        // Only the first min(4, rackSlots) entries are seeded; any others stay null.
        for (int slot = 0; slot < Math.min(4, menu.rackSlots()); slot++) {
            priceTexts[slot] = Long.toString(menu.slotPrice(slot));
        }
        // Buyers get no buttons, so saveButton and tearButton stay null in that mode.
        if (!menu.ownerMode()) {
            return;
        }
        saveButton = Button.builder(Component.literal("保存价格"), button -> savePrices())
                .bounds(leftPos + imageWidth - 58, topPos + 62, 50, 16)
                .build();
        addRenderableWidget(saveButton);
        // Sends button id 0 to the open menu when a game mode is present, then closes the screen
        // either way.
        tearButton = Button.builder(Component.literal("撕招牌"), button -> {
            if (minecraft != null && minecraft.gameMode != null) {
                minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0);
            }
            onClose();
        }).bounds(leftPos + imageWidth - 54, topPos + 3, 46, 14).build();
        addRenderableWidget(tearButton);
    }

    @Override
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int left = leftPos;
        int top = topPos;
        graphics.fill(left - 4, top - 4, left + imageWidth + 4, top + imageHeight + 4, 0xCCF6E6C8);
        graphics.fill(left, top, left + imageWidth, top + 18, 0xFFE0A85A);
        graphics.fill(left, top + 18, left + imageWidth, top + imageHeight, 0xFFFFF2D6);

        int rackSlots = menu.rackSlots();
        int[] xs = rackSlotXs();
        int rackSlotY = top + 21;
        for (int i = 0; i < rackSlots; i++) {
            // Only the first four slots use plate centres and get plates; any further slot falls
            // back to an 18-unit stride.
            int slotX = i < 4 ? xs[i] - 8 : left + 8 + i * 18;
            graphics.fill(slotX - 1, rackSlotY - 1, slotX + 17, rackSlotY + 17, 0xFF7A4A1A);
            graphics.fill(slotX, rackSlotY, slotX + 16, rackSlotY + 16, 0xFFE8C896);
            graphics.fill(slotX, rackSlotY, slotX + 16, rackSlotY + 1, 0xFFC9A371);
            graphics.fill(slotX, rackSlotY, slotX + 1, rackSlotY + 16, 0xFFC9A371);
            if (i < 4) {
                drawPricePlate(graphics, i, xs[i], top + 44);
            }
        }

        if (menu.ownerMode()) {
            graphics.text(font, Component.literal(editingSlot >= 0 ? "正在编辑第" + (editingSlot + 1) + "格售价" : "点击价格牌直接输入售价"), left + 8, top + 70, 0xFF704000, false);
        } else {
            graphics.text(font, Component.literal("点击价格牌购买商品"), left + 8, top + 70, 0xFF704000, false);
        }

        drawInventorySlotsBorder(graphics, left + 8, top + 84, 9, 3);
        drawInventorySlotsBorder(graphics, left + 8, top + 142, 9, 1);
        // Slots and items draw in super after the fills, and the price overlay follows so items
        // cannot cover the ¥ text.
        super.extractContents(graphics, mouseX, mouseY, partialTick);
        drawPriceTextOverlay(graphics, xs, top + 44);
        drawShopTagIcon(graphics, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        int[] xs = rackSlotXs();
        for (int slot = 0; slot < Math.min(4, menu.rackSlots()); slot++) {
            int centerX = xs[slot];
            // Half-open bounds: with width 38, a plate covers X from centerX - 19 up to centerX +
            // 18, and Y from topPos + 44 to topPos + 59.
            boolean hit = event.x() >= centerX - PRICE_PLATE_WIDTH / 2
                    && event.x() < centerX + PRICE_PLATE_WIDTH / 2
                    && event.y() >= topPos + 44
                    && event.y() < topPos + 44 + PRICE_PLATE_HEIGHT;
            if (hit) {
                if (menu.ownerMode()) {
                    // Clicking the plate of an empty slot forces its text to "0", cancels editing,
                    // and shows a chat hint instead.
                    if (!knownRackSlotHasItem(slot)) {
                        priceTexts[slot] = "0";
                        editingSlot = -1;
                        showHint("请先在这个货架格子上架物品，再设置价格。");
                        return true;
                    }
                    editingSlot = slot;
                    // A double click clears the text, so the next digits replace the old price
                    // instead of appending to it.
                    if (doubleClick) {
                        priceTexts[slot] = "";
                    }
                } else {
                    editingSlot = -1;
                    // The packet carries only the rack position and slot index, not the displayed
                    // price.
                    ClientPacketDistributor.sendToServer(BuyRackSlotPacket.of(menu.pos(), slot));
                }
                return true;
            }
        }
        // In owner mode, any click outside the plates ends editing before normal slot handling
        // runs.
        if (menu.ownerMode()) {
            editingSlot = -1;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Keys are intercepted only while an owner is editing. Escape and both Enter keys just end
        // editing and are consumed, so Escape does not close the screen then.
        if (menu.ownerMode() && editingSlot >= 0) {
            if (event.key() == GLFW.GLFW_KEY_BACKSPACE) {
                String current = currentPriceText(editingSlot);
                if (!current.isEmpty()) {
                    priceTexts[editingSlot] = current.substring(0, current.length() - 1);
                }
                return true;
            }
            if (event.key() == GLFW.GLFW_KEY_ESCAPE || event.key() == GLFW.GLFW_KEY_ENTER || event.key() == GLFW.GLFW_KEY_KP_ENTER) {
                editingSlot = -1;
                return true;
            }
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Accepts only ASCII digits, up to four characters, so typed values never exceed 9999. A
        // fifth digit is consumed and ignored.
        if (menu.ownerMode() && editingSlot >= 0 && event.codepoint() >= '0' && event.codepoint() <= '9') {
            String current = currentPriceText(editingSlot);
            if (current.length() < 4) {
                priceTexts[editingSlot] = current + event.codepointAsString();
            }
            return true;
        }
        return super.charTyped(event);
    }

    /**
     * Refuses to save unless some slot counts as stocked. Otherwise it always sends four prices:
     * unstocked slots get 0, and stocked ones are parsed and clamped. Each text is rewritten to
     * the saved number, so "0042" becomes "42", and blank or unparsable text becomes "0".
     */
    private void savePrices() {
        boolean hasAnyItem = false;
        for (int i = 0; i < Math.min(4, menu.rackSlots()); i++) {
            if (knownRackSlotHasItem(i)) {
                hasAnyItem = true;
                break;
            }
        }
        if (!hasAnyItem) {
            showHint("暂时无法保存价格，请先上架物品。");
            return;
        }
        long[] prices = new long[4];
        for (int i = 0; i < prices.length; i++) {
            String value = currentPriceText(i);
            if (!knownRackSlotHasItem(i)) {
                prices[i] = 0L;
                priceTexts[i] = "0";
                continue;
            }
            if (value.isBlank()) {
                prices[i] = 0L;
            } else {
                try {
                    prices[i] = Math.max(0L, Math.min(MAX_PRICE, Long.parseLong(value)));
                } catch (NumberFormatException ex) {
                    prices[i] = 0L;
                }
            }
            priceTexts[i] = Long.toString(prices[i]);
        }
        editingSlot = -1;
        ClientPacketDistributor.sendToServer(SetRackPricesPacket.of(menu.pos(), prices));
    }

    private void showHint(String text) {
        if (minecraft != null) {
            minecraft.gui.getChat().addClientSystemMessage(Component.literal(text));
        }
    }

    /**
     * A slot counts as stocked if the menu reports an item, the menu price is above 0, or the
     * local text parses above 0. So a typed nonzero price alone is enough.
     */
    private boolean knownRackSlotHasItem(int slot) {
        return menu.rackSlotHasItem(slot)
                || menu.slotPrice(slot) > 0L
                || parsePriceForDisplay(currentPriceText(slot)) > 0L;
    }

    /**
     * Out-of-range indices and null entries both read as "0".
     */
    private String currentPriceText(int slot) {
        String value = slot >= 0 && slot < priceTexts.length ? priceTexts[slot] : "0";
        return value == null ? "0" : value;
    }

    /**
     * Plate centres sit 43 units apart from leftPos + 24. drawPriceTextForeground repeats the same
     * offsets without leftPos.
     */
    private int[] rackSlotXs() {
        return new int[]{leftPos + 24, leftPos + 67, leftPos + 110, leftPos + 153};
    }

    /**
     * The plate being edited gets a brighter fill. Light top and left edges with dark bottom and
     * right edges give a raised look.
     */
    private void drawPricePlate(GuiGraphicsExtractor graphics, int slot, int centerX, int y) {
        int half = PRICE_PLATE_WIDTH / 2;
        int fill = slot == editingSlot ? 0xFFFFD982 : 0xFFEAC46B;
        graphics.fill(centerX - half, y, centerX + half, y + PRICE_PLATE_HEIGHT, fill);
        graphics.fill(centerX - half, y, centerX + half, y + 1, 0xFFFFE3A0);
        graphics.fill(centerX - half, y + PRICE_PLATE_HEIGHT - 1, centerX + half, y + PRICE_PLATE_HEIGHT, 0xFF9A6420);
        graphics.fill(centerX - half, y, centerX - half + 1, y + PRICE_PLATE_HEIGHT, 0xFFFFE3A0);
        graphics.fill(centerX + half - 1, y, centerX + half, y + PRICE_PLATE_HEIGHT, 0xFF9A6420);
        String text = compactPriceText(slot);
        graphics.text(font, Component.literal(text), centerX - font.width(text) / 2, y + 4, 0xFF00AA00, false);
    }


    /**
     * Owner-only shop-tag icon to the left of the tear button. Scaling by 0.72 shrinks the item to
     * about 11.5 units inside the 13-unit frame. The tooltip shows while the mouse is inside the
     * 15x15 border.
     */
    private void drawShopTagIcon(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        if (!menu.ownerMode()) {
            return;
        }
        int x = leftPos + imageWidth - 70;
        int y = topPos + 2;
        graphics.fill(x - 1, y, x + 14, y + 15, 0xFF9A6420);
        graphics.fill(x, y + 1, x + 13, y + 14, 0xFFFFD982);
        graphics.pose().pushMatrix();
        graphics.pose().translate(x + 1.0F, y + 2.0F);
        graphics.pose().scale(0.72F, 0.72F);
        graphics.fakeItem(new ItemStack(ModItems.SHOP_TAG.get()), 0, 0);
        graphics.pose().popMatrix();
        if (mouseX >= x - 1 && mouseX < x + 14 && mouseY >= y && mouseY < y + 15) {
            graphics.setTooltipForNextFrame(font, new ItemStack(ModItems.SHOP_TAG.get()), mouseX, mouseY);
        }
    }

    private void drawPriceTextOverlay(GuiGraphicsExtractor graphics, int[] xs, int y) {
        // Redraw texts after container slots/items are rendered, so the green ¥ is not covered.
        for (int slot = 0; slot < Math.min(4, menu.rackSlots()); slot++) {
            String text = compactPriceText(slot);
            graphics.text(font, Component.literal(text), xs[slot] - font.width(text) / 2, y + 4, 0xFF00AA00, false);
        }
    }

    /**
     * y 48 matches the overlay's top + 44 + 4, with the centres taken from rackSlotXs minus
     * leftPos.
     */
    private void drawPriceTextForeground(GuiGraphicsExtractor graphics) {
        // Keep foreground labels as a fallback; compact ¥ text is also redrawn in extractContents() above items.
        for (int slot = 0; slot < Math.min(4, menu.rackSlots()); slot++) {
            int centerX = new int[]{24, 67, 110, 153}[slot];
            String text = compactPriceText(slot);
            graphics.text(font, Component.literal(text), centerX - font.width(text) / 2, 48, 0xFF00AA00, false);
        }
    }

    /**
     * Shows the clamped value rather than the raw text, so "" and "00" both show ¥0.
     */
    private String compactPriceText(int slot) {
        long price = parsePriceForDisplay(currentPriceText(slot));
        return "¥" + price;
    }

    /**
     * Null, blank or non-numeric input gives 0. A signed input such as "-5" parses and then clamps
     * to 0, and anything above 9999 clamps to 9999.
     */
    private long parsePriceForDisplay(String raw) {
        if (raw == null || raw.isBlank()) {
            return 0L;
        }
        try {
            return Math.max(0L, Math.min(MAX_PRICE, Long.parseLong(raw)));
        } catch (NumberFormatException ignored) {
            return 0L;
        }
    }

    /**
     * Draws a grid of 16-unit cells on an 18-unit stride, each with a 1-unit dark frame and a
     * shaded top-left inner edge.
     */
    private static void drawInventorySlotsBorder(GuiGraphicsExtractor graphics, int startX, int startY, int cols, int rows) {
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                int slotX = startX + col * 18;
                int slotY = startY + row * 18;
                graphics.fill(slotX - 1, slotY - 1, slotX + 17, slotY + 17, 0xFF5A5A5A);
                graphics.fill(slotX, slotY, slotX + 16, slotY + 16, 0xFF8B8B8B);
                graphics.fill(slotX, slotY, slotX + 16, slotY + 1, 0xFF6E6E6E);
                graphics.fill(slotX, slotY, slotX + 1, slotY + 16, 0xFF6E6E6E);
            }
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // Leave room for the tear button on the right of the title bar.
        int maxWidth = imageWidth - 8 - 54 - 4;
        // Title text depends only on the mode, not on the menu title passed to the constructor.
        String baseTitle = menu.ownerMode() ? "商店库存" : "招牌购买";
        String displayTitle = baseTitle;
        // Drops characters from the end until the text plus "…" fits, keeping at least one
        // character before the ellipsis.
        if (font.width(displayTitle) > maxWidth) {
            while (font.width(displayTitle + "…") > maxWidth && displayTitle.length() > 1) {
                displayTitle = displayTitle.substring(0, displayTitle.length() - 1);
            }
            displayTitle = displayTitle + "…";
        }
        graphics.text(font, Component.literal(displayTitle), 8, 6, 0xFF402000, false);
        drawPriceTextForeground(graphics);
        if (!menu.ownerMode()) {
            graphics.text(font, Component.literal("点击价格牌购买商品"), 8, 70, 0xFF704000, false);
        }
    }
}
