// Stand-in for GeckoLib (com.geckolib), not its code: written from bakeries_sim's calls.
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.resources.Identifier;

/**
 * A model whose paths follow GeckoLib's defaults from one asset id {@code ns:path}:
 * model and animation {@code ns:<subtype>/path}, texture {@code ns:textures/<subtype>/path.png}.
 */
public abstract class DefaultedGeoModel<T extends GeoAnimatable> extends GeoModel<T> {
    private final Identifier modelPath;
    private final Identifier texturePath;
    private final Identifier animationPath;

    protected DefaultedGeoModel(Identifier assetSubpath) {
        String ns = assetSubpath.getNamespace();
        String path = assetSubpath.getPath();
        this.modelPath = Identifier.fromNamespaceAndPath(ns, subtype() + "/" + path);
        this.texturePath = Identifier.fromNamespaceAndPath(ns, "textures/" + subtype() + "/" + path + ".png");
        this.animationPath = Identifier.fromNamespaceAndPath(ns, subtype() + "/" + path);
    }

    /** The asset folder this kind of model lives in ("entity", "block"). */
    protected abstract String subtype();

    @Override
    public Identifier getModelResource(GeoRenderState renderState) {
        return modelPath;
    }

    @Override
    public Identifier getTextureResource(GeoRenderState renderState) {
        return texturePath;
    }

    @Override
    public Identifier getAnimationResource(T animatable) {
        return animationPath;
    }
}
