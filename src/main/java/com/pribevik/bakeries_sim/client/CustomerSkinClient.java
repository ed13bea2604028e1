/*
 * Turns a customer's skin PNG on disk into a client texture, registered under the Identifier that
 * CustomerSkinLoader gives for that username. It first reuses a DynamicTexture already registered
 * there. Failing that, it reads the sanitized-name file in the cache directory, then searches a
 * sibling customer_skins directory under three letter-case variants and copies any hit into the
 * cache. Every failure returns null rather than throwing.
 */
package com.pribevik.bakeries_sim.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.pribevik.bakeries_sim.customer.CustomerSkinLoader;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class CustomerSkinClient {
    private CustomerSkinClient() {
    }

    /**
     * Returns the skin Identifier, or null when the username is blank, no location can be built,
     * no PNG larger than 100 bytes is found, or decoding fails.
     */
    @Nullable
    public static Identifier registerCachedTexture(String skinUsername, Path cacheDir) {
        if (skinUsername == null || skinUsername.isBlank()) return null;
        Identifier skinRL = CustomerSkinLoader.skinResourceLocation(skinUsername);
        if (skinRL == null) return null;
        if (cacheDir == null) return null;
        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return null;
        try {
            AbstractTexture existing = mc.getTextureManager().getTexture(skinRL);
            // A DynamicTexture already registered here means the skin was loaded before, so it is
            // returned without reading the disk again.
            if (existing instanceof net.minecraft.client.renderer.texture.DynamicTexture) {
                return skinRL;
            }
        } catch (Exception ignored) {
        }
        byte[] pngBytes = null;
        try {
            Path candidate = cacheDir.resolve(CustomerSkinLoader.sanitize(skinUsername) + ".png");
            if (Files.exists(candidate) && safeSize(candidate) > 100) {
                pngBytes = Files.readAllBytes(candidate);
            }
        } catch (Exception ignored) {
        }
        if (pngBytes == null) {
            try {
                // The fallback directory sits beside the cache directory: a cacheDir of a/cache
                // gives a/customer_skins.
                Path localDir = cacheDir.getParent().resolve("customer_skins");
                if (Files.isDirectory(localDir)) {
                    String[] namesToTry = new String[]{
                            skinUsername,
                            skinUsername.toLowerCase(java.util.Locale.ROOT),
                            skinUsername.toUpperCase(java.util.Locale.ROOT)
                    };
                    for (String n : namesToTry) {
                        Path p = localDir.resolve(n + ".png");
                        if (Files.exists(p) && safeSize(p) > 100) {
                            pngBytes = Files.readAllBytes(p);
                            try {
                                Files.createDirectories(cacheDir);
                                // The file is copied under the sanitized name so that the next
                                // call finds it in the first cache lookup.
                                Files.copy(p, cacheDir.resolve(CustomerSkinLoader.sanitize(skinUsername) + ".png"),
                                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                            } catch (Exception ignored) {
                            }
                            break;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        if (pngBytes == null || pngBytes.length < 100) return null;
        try {
            NativeImage image = NativeImage.read(pngBytes);
            // The texture is registered under the same Identifier checked above, so later calls
            // take the reuse branch.
            DynamicTexture dyn = new DynamicTexture(() -> skinRL.toString(), image);
            mc.getTextureManager().register(skinRL, dyn);
            return skinRL;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns -1 when the size cannot be read, which fails every greater-than-100 size check.
     */
    private static long safeSize(Path p) {
        try {
            return Files.size(p);
        } catch (Exception e) {
            return -1;
        }
    }
}
