/*
 * Holds the model layer locations for the customer and manager entities, both in the bakeries_sim
 * namespace with the layer name main.
 */
package com.pribevik.bakeries_sim.client;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.resources.Identifier;

public final class ModModelLayers {
    public static final ModelLayerLocation CUSTOMER = create("customer", "main");
    // 经理 模型层 (与顾客同样使用 humanoid mesh)
    public static final ModelLayerLocation MANAGER = create("manager", "main");

    private ModModelLayers() {
    }

    /**
     * For example, create("customer", "main") gives bakeries_sim:customer with layer main.
     */
    private static ModelLayerLocation create(String path, String layer) {
        return new ModelLayerLocation(Identifier.fromNamespaceAndPath("bakeries_sim", path), layer);
    }
}
