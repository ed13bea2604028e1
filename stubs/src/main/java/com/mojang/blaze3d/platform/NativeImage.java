// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package com.mojang.blaze3d.platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

/** An image in memory (ARGB pixels), decoded from PNG bytes. */
public final class NativeImage implements AutoCloseable {
    private final int width;
    private final int height;
    private final int[] pixels;

    public NativeImage(int width, int height) { this.width = width; this.height = height; this.pixels = new int[width * height]; }

    public static NativeImage read(byte[] bytes) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
        if (img == null) throw new IOException("Not an image (" + bytes.length + " bytes)");
        NativeImage out = new NativeImage(img.getWidth(), img.getHeight());
        img.getRGB(0, 0, out.width, out.height, out.pixels, 0, out.width);
        return out;
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    @Override public void close() {}
}
