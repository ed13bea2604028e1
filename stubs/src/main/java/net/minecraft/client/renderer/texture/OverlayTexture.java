// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    private OverlayTexture() {}
    public static int pack(int u, int v) { return u | v << 16; }
    public static final int NO_OVERLAY = pack(0, 10);
}
