// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/** A one-line text field: value, cursor, max length, responder (told each change). */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component narration) {
        super(x, y, width, height, narration);
        this.font = font;
    }

    public String getValue() { return value; }

    public void setValue(String text) {
        // Unlike the game's EditBox, this stub applies no text filter before taking the value and
        // keeps no selection or highlight; it only cuts the text to maxLength and puts the cursor
        // at the end.
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        onValueChange(value);
    }

    public void setMaxLength(int max) {
        maxLength = max;
        if (value.length() > max) { value = value.substring(0, max); cursor = Math.min(cursor, max); onValueChange(value); }
    }
    public void setHint(Component hint) { this.hint = hint; }
    public void setResponder(Consumer<String> responder) { this.responder = responder; }
    private void setCursorPosition(int pos) { cursor = Math.max(0, Math.min(value.length(), pos)); }

    private void onValueChange(String v) { if (responder != null) responder.accept(v); }

    public void insertText(String text) {
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) if (c >= ' ' && c != 127 && c != '\u00a7') clean.append(c);
        String ins = clean.toString();
        int room = maxLength - value.length();
        if (room <= 0) return;
        if (ins.length() > room) ins = ins.substring(0, room);
        String next = value.substring(0, cursor) + ins + value.substring(cursor);
        value = next;
        cursor += ins.length();
        onValueChange(value);
    }

    public void deleteChars(int n) {
        if (value.isEmpty()) return;
        int a = Math.max(0, Math.min(cursor, cursor + n));
        int b = Math.min(value.length(), Math.max(cursor, cursor + n));
        if (a == b) return;
        String next = value.substring(0, a) + value.substring(b);
        value = next;
        cursor = a;
        onValueChange(value);
    }

    public boolean canConsumeInput() { return visible && isFocused(); }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!canConsumeInput()) return false;
        insertText(event.codepointAsString());
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!canConsumeInput()) return false;
        // These GLFW key codes are the only keys handled, and each moves or deletes one character
        // at a time; the game's field also selects with shift, moves and deletes by word with
        // control, and uses the clipboard.
        switch (event.key()) {
            case 259 -> { deleteChars(-1); return true; }   // backspace
            case 261 -> { deleteChars(1); return true; }    // delete
            case 262 -> { setCursorPosition(cursor + 1); return true; }
            case 263 -> { setCursorPosition(cursor - 1); return true; }
            case 268 -> { cursor = 0; return true; }
            case 269 -> { cursor = value.length(); return true; }
            default -> { return false; }
        }
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) { setFocused(true); }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (!isActive() || !isMouseOver(event.x(), event.y())) return false;
        onClick(event, doubleClick);
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF000000);
        int tx = getX() + 4, ty = getY() + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.text(font, hint, tx, ty, 0xFF808080, false);
        } else if (!value.isEmpty()) {
            graphics.text(font, value, tx, ty, 0xFFE0E0E0, true);
        }
    }
}
