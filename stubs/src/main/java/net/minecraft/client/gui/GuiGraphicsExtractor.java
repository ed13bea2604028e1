// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.datafixers.util.Either;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.RenderTooltipEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Matrix3x2fStack;
import org.joml.Quaternionf;
import org.joml.Vector2f;
import org.joml.Vector3f;

/**
 * What a GUI frame draws. Nothing is drawn here: every string (and item, and tooltip line) put on it is
 * kept in order with its place (after the pose), so a run can print what a screen shows
 * ({@link #standinText()}, {@link #standinEntries()}).
 */
public class GuiGraphicsExtractor {
    public enum Kind { TEXT, ITEM, TOOLTIP }

    /** One thing put on the frame: its text (as given, formatting codes kept), place and colour. */
    public record Entry(Kind kind, String text, int x, int y, int color) {
        public String plain() { return Font.stripFormatting(text); }
    }

    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final List<Entry> entries = new ArrayList<>();
    private final int guiWidth;
    private final int guiHeight;

    public GuiGraphicsExtractor(int guiWidth, int guiHeight) { this.guiWidth = guiWidth; this.guiHeight = guiHeight; }

    public Matrix3x2fStack pose() { return pose; }

    // ---- what the stand-in keeps ----
    public List<Entry> standinEntries() { return Collections.unmodifiableList(entries); }
    /** Every string drawn, in order, without formatting codes (tooltip lines and item names included). */
    public List<String> standinText() {
        List<String> out = new ArrayList<>();
        for (Entry e : entries) out.add(e.kind() == Kind.TEXT ? e.plain() : "[" + e.kind().name().toLowerCase() + "] " + e.plain());
        return out;
    }

    private void add(Kind kind, String text, int x, int y, int color) {
        Vector2f p = pose.transformPosition(x, y, new Vector2f());
        entries.add(new Entry(kind, text, Math.round(p.x), Math.round(p.y), color));
    }

    // ---- text ----
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (text != null) add(Kind.TEXT, text, x, y, color);
    }
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        if (text != null) add(Kind.TEXT, text.getString(), x, y, color);
    }
    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        if (text != null) add(Kind.TEXT, Font.plain(text), x, y, color);
    }

    // ---- shapes and sprites (nothing drawn) ----
    public void fill(int x1, int y1, int x2, int y2, int color) { }
    /**
     * Scissor areas are ignored in this stub, so text outside one is still kept. Minecraft clips
     * drawing to the area.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) { }
    public void disableScissor() { }
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {}

    // ---- items, entities ----
    public void fakeItem(ItemStack stack, int x, int y) {
        if (stack != null && !stack.isEmpty()) {
            String count = stack.getCount() > 1 ? " x" + stack.getCount() : "";
            add(Kind.ITEM, stack.getHoverName().getString() + count, x, y, -1);
        }
    }
    public void entity(EntityRenderState state, float scale, Vector3f translation, Quaternionf rotation,
                       Quaternionf cameraAngle, int x0, int y0, int x1, int y1) {}

    // ---- tooltips (kept as lines at the mouse) ----
    public void setTooltipForNextFrame(Font font, ItemStack stack, int x, int y) {
        List<Either<FormattedText, TooltipComponent>> elements = new ArrayList<>();
        for (Component line : Screen.getTooltipFromItem(null, stack)) elements.add(Either.left(line));
        RenderTooltipEvent.GatherComponents event = new RenderTooltipEvent.GatherComponents(stack, guiWidth, guiHeight, elements, -1);
        NeoForge.EVENT_BUS.post(event);
        if (event.isCanceled()) return;
        int ly = y;
        for (Either<FormattedText, TooltipComponent> e : event.getTooltipElements()) {
            String s = e.map(FormattedText::getString, t -> "<tooltip component>");
            add(Kind.TOOLTIP, s, x, ly, -1);
            ly += font.lineHeight + 1;
        }
    }
    public void setTooltipForNextFrame(Font font, List<Component> lines, Optional<TooltipComponent> image, int x, int y) {
        int ly = y;
        for (Component line : lines) {
            add(Kind.TOOLTIP, line.getString(), x, ly, -1);
            ly += font.lineHeight + 1;
        }
    }

}
