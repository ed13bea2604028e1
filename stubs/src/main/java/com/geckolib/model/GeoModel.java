// Stand-in for GeckoLib (com.geckolib), not its code: written from bakeries_sim's calls.
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;

/**
 * Where a GeckoLib model, its texture and its animations are found. A renderer looks the files up when it draws:
 * model {@code assets/ns/geckolib/models/<path>.geo.json}, animations {@code assets/ns/geckolib/animations/<path>.animation.json},
 * texture {@code assets/ns/<path>}; a missing one fails the draw.
 */
public abstract class GeoModel<T extends GeoAnimatable> {
    public abstract Identifier getModelResource(GeoRenderState renderState);

    public abstract Identifier getTextureResource(GeoRenderState renderState);

    public abstract Identifier getAnimationResource(T animatable);

    /** Stand-in: finds the model and texture files for this render state on the class path. */
    public void standinFindModelAndTexture(GeoRenderState renderState) {
        find(getModelResource(renderState), "geckolib/models/", ".geo.json");
        find(getTextureResource(renderState), "", "");
    }

    /** Stand-in: finds the animatable's animation file on the class path. */
    public void standinFindAnimations(T animatable) {
        find(getAnimationResource(animatable), "geckolib/animations/", ".animation.json");
    }

    private static void find(Identifier id, String prefix, String suffix) {
        Identifier file = Identifier.fromNamespaceAndPath(id.getNamespace(), prefix + id.getPath() + suffix);
        if (Minecraft.getInstance().getResourceManager().getResource(file).isEmpty()) {
            throw new IllegalStateException("GeckoLib: no file for " + id + ": assets/" + file.getNamespace() + "/" + file.getPath());
        }
    }
}
