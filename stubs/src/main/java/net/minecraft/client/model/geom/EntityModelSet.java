// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.client.model.geom.builders.LayerDefinition;

/** The model layers known to the client (filled by RegisterLayerDefinitions); bakes a layer into parts. */
public final class EntityModelSet {
    private static final Map<ModelLayerLocation, Supplier<LayerDefinition>> LAYERS = new LinkedHashMap<>();

    private EntityModelSet() {}

    public static void register(ModelLayerLocation location, Supplier<LayerDefinition> definition) {
        synchronized (LAYERS) { LAYERS.put(location, definition); }
    }

    public static ModelPart bakeLayer(ModelLayerLocation location) {
        Supplier<LayerDefinition> def;
        synchronized (LAYERS) { def = LAYERS.get(location); }
        if (def == null) throw new IllegalArgumentException("No model for layer " + location);
        return def.get().bakeRoot();
    }
}
