// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.util.function.Supplier;

/** A texture made from an image in memory (kept, never uploaded). */
public class DynamicTexture extends AbstractTexture {
    private NativeImage pixels;

    public DynamicTexture(Supplier<String> label, NativeImage image) { this.pixels = image; }
    @Override public void close() { if (pixels != null) pixels.close(); }
}
