// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.input;

/** A key press: GLFW key code, scan code and modifier bits. */
public record KeyEvent(int key, int scancode, int modifiers) {
    public KeyEvent(int key) { this(key, 0, 0); }
}
