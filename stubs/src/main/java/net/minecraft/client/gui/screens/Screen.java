// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * A screen: title, size, widgets (renderables + listeners), focus, input passed to the widgets,
 * {@code init} run by {@link Minecraft#setScreen}. Drawing only records text on the given
 * {@link GuiGraphicsExtractor}.
 */
public abstract class Screen implements Renderable, GuiEventListener {
    protected final Component title;
    public int width;
    public int height;
    protected Minecraft minecraft;
    protected Font font;
    protected final List<Renderable> renderables = new ArrayList<>();
    private final List<GuiEventListener> children = new ArrayList<>();
    private GuiEventListener focused;
    private boolean initialized;

    protected Screen(Component title) {
        this.title = title;
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft.font;
    }

    /** Sets size and (re)builds the widgets: called by Minecraft.setScreen and on resize. */
    public final void init(int width, int height) {
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        if (!initialized) {
            initialized = true;
            init();
        } else {
            rebuildWidgets();
        }
    }

    protected void rebuildWidgets() {
        clearWidgets();
        init();
    }

    protected void init() {}

    public void added() {}
    public void removed() {}
    public void tick() {}
    public boolean isPauseScreen() { return true; }
    public boolean shouldCloseOnEsc() { return true; }

    public void onClose() { minecraft.setScreen(null); }

    // ---- widgets ----
    protected <T extends GuiEventListener & Renderable> T addRenderableWidget(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }
    protected void removeWidget(GuiEventListener listener) {
        if (listener instanceof Renderable r) renderables.remove(r);
        children.remove(listener);
        if (focused == listener) focused = null;
    }
    protected void clearWidgets() { renderables.clear(); children.clear(); focused = null; }

    public void setFocused(GuiEventListener listener) {
        if (focused == listener) return;
        if (focused != null) focused.setFocused(false);
        focused = listener;
        if (listener != null) listener.setFocused(true);
    }
    protected void setInitialFocus(GuiEventListener listener) { setFocused(listener); }
    @Override public void setFocused(boolean f) {}
    @Override public boolean isFocused() { return false; }

    // ---- drawing ----
    /** Draws the widgets (a copy of the list: drawing code may add widgets). */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable r : new ArrayList<>(renderables)) r.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    // ---- input: to the widgets, as the game's container handler does ----
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.mouseClicked(event, doubleClick)) {
                setFocused(child);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        return focused != null && focused.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.isMouseOver(mouseX, mouseY) && child.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        }
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (event.key() == 256 && shouldCloseOnEsc()) {   // escape
            onClose();
            return true;
        }
        if (focused != null && focused.keyPressed(event)) return true;
        if (event.key() == 258) {                          // tab: next focusable widget
            List<GuiEventListener> all = new ArrayList<>(children);
            if (!all.isEmpty()) setFocused(all.get((all.indexOf(focused) + 1) % all.size()));
            return true;
        }
        return false;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }

    /** An item's tooltip: its name, then what its item appends (appendHoverText). */
    public static List<Component> getTooltipFromItem(Minecraft minecraft, ItemStack stack) {
        List<Component> lines = new ArrayList<>();
        if (stack == null || stack.isEmpty()) return lines;
        lines.add(stack.getHoverName());
        Minecraft mc = minecraft != null ? minecraft : Minecraft.getInstance();
        stack.getItem().appendHoverText(stack, Item.TooltipContext.of(mc.level), TooltipDisplay.DEFAULT, lines::add, TooltipFlag.NORMAL);
        return lines;
    }

    // ---- stand-in helpers for a run (not game API) ----
    /** The widgets that are buttons/fields, for a run to list or press. */
    public List<AbstractWidget> standinWidgets() {
        List<AbstractWidget> out = new ArrayList<>();
        for (GuiEventListener c : children) if (c instanceof AbstractWidget w) out.add(w);
        return out;
    }

    /** Clicks (left button, at its centre) the first visible widget whose label contains the text; false if none. */
    public boolean standinClick(String labelPart) {
        for (AbstractWidget w : standinWidgets()) {
            if (w.visible && w.getMessage() != null && Font.stripFormatting(w.getMessage().getString()).contains(labelPart)) {
                return mouseClicked(new MouseButtonEvent(w.getX() + w.getWidth() / 2.0, w.getY() + w.getHeight() / 2.0, 0), false);
            }
        }
        return false;
    }

    /** Types the text into the focused widget, one character event per code point. */
    public void standinType(String text) {
        text.codePoints().forEach(cp -> charTyped(new CharacterEvent(cp)));
    }
}
