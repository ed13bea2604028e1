// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * A screen over a menu: panel at (leftPos, topPos) of imageWidth x imageHeight, its slots drawn
 * (item names recorded), clicks on a slot sent to the server half's menu through
 * {@code minecraft.gameMode.handleInventoryMouseClick}.
 * Frame order: extractContents (panel, widgets, slot items), then labels (translated to the panel), then tooltip.
 */
public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
    protected final T menu;
    protected final Inventory playerInventory;
    protected final Component playerInventoryTitle;
    protected int imageWidth;
    protected int imageHeight;
    protected int leftPos;
    protected int topPos;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;
    protected Slot hoveredSlot;

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title) {
        this(menu, playerInventory, title, 176, 166);
    }

    protected AbstractContainerScreen(T menu, Inventory playerInventory, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.playerInventory = playerInventory;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.inventoryLabelY = imageHeight - 94;
    }

    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    @Override
    public boolean isPauseScreen() { return false; }

    // ---- drawing ----
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractContents(graphics, mouseX, mouseY, partialTick);
        graphics.pose().pushMatrix();
        graphics.pose().translate(leftPos, topPos);
        extractLabels(graphics, mouseX, mouseY);
        graphics.pose().popMatrix();
        extractTooltip(graphics, mouseX, mouseY);
    }

    /** Widgets, then the items in the active slots; subclasses draw their panel first and call this. */
    public void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        hoveredSlot = null;
        for (Slot slot : menu.slots) {
            if (!slot.isActive()) continue;
            ItemStack stack = slot.getItem();
            // This stub records only the items. It draws no slot highlight, no background and no
            // carried stack.
            if (!stack.isEmpty()) graphics.fakeItem(stack, leftPos + slot.x, topPos + slot.y);
            if (isHovering(slot, mouseX, mouseY)) hoveredSlot = slot;
        }
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        // The tooltip shows whenever the hovered slot holds an item. The game's screen also needs
        // the carried stack to be empty.
        if (hoveredSlot != null && hoveredSlot.hasItem()) {
            graphics.setTooltipForNextFrame(font, hoveredSlot.getItem(), mouseX, mouseY);
        }
    }

    // ---- slots and input ----
    protected boolean isHovering(Slot slot, double mouseX, double mouseY) {
        return isHovering(slot.x, slot.y, 16, 16, mouseX, mouseY);
    }

    protected boolean isHovering(int x, int y, int w, int h, double mouseX, double mouseY) {
        double mx = mouseX - leftPos, my = mouseY - topPos;
        return mx >= x - 1 && mx < x + w + 1 && my >= y - 1 && my < y + h + 1;
    }

    protected Slot getHoveredSlot(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) if (slot.isActive() && isHovering(slot, mouseX, mouseY)) return slot;
        return null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) return true;
        Slot slot = getHoveredSlot(event.x(), event.y());
        boolean outside = event.x() < leftPos || event.y() < topPos || event.x() >= leftPos + imageWidth || event.y() >= topPos + imageHeight;
        if (slot != null) {
            boolean shift = (event.modifiers() & 1) != 0;
            // Only PICKUP and shift QUICK_MOVE are sent. The game's screen also handles
            // drag-splitting, double-click collecting and clone clicks.
            slotClicked(slot, slot.index, event.button(), shift ? ClickType.QUICK_MOVE : ClickType.PICKUP);
            return true;
        }
        if (outside) {
            slotClicked(null, AbstractContainerMenu.SLOT_CLICKED_OUTSIDE, event.button(), ClickType.PICKUP);
            return true;
        }
        return false;
    }

    protected void slotClicked(Slot slot, int slotId, int button, ClickType type) {
        if (slot != null) slotId = slot.index;
        if (minecraft.gameMode != null) minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotId, button, type, minecraft.player);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (super.keyPressed(event)) return true;
        // This stub checks the fixed GLFW code for E. The game matches the player's inventory key
        // binding and also lets number keys swap a slot with the hotbar.
        if (event.key() == 69) {   // the inventory key (E) closes a container screen
            onClose();
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        if (minecraft.player != null) minecraft.player.closeContainer();
        if (minecraft.screen == this) super.onClose();
    }

    /** The screen went away: the (client copy of the) menu is told, as in the game. */
    @Override
    public void removed() {
        if (minecraft.player != null) menu.removed(minecraft.player);
    }

}
