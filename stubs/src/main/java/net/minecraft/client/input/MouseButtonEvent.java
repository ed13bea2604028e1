// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.input;

/** A mouse button press at GUI coordinates (x, y); button 0 = left, 1 = right, 2 = middle. */
public record MouseButtonEvent(double x, double y, int button, int modifiers) {
    public MouseButtonEvent(double x, double y, int button) { this(x, y, button, 0); }
}
