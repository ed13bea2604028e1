// Stand-in for GeckoLib (com.geckolib), not its code: written from bakeries_sim's calls.
package com.geckolib.model;

import com.geckolib.animatable.GeoAnimatable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Default-path model for a block entity (asset folder "block"); the asset id may come from the block entity type's id. */
public class DefaultedBlockGeoModel<T extends GeoAnimatable> extends DefaultedGeoModel<T> {
    public DefaultedBlockGeoModel(Identifier assetSubpath) {
        super(assetSubpath);
    }

    public DefaultedBlockGeoModel(BlockEntityType<?> type) {
        this(idOf(type));
    }

    private static Identifier idOf(BlockEntityType<?> type) {
        Identifier id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(type);
        if (id == null) {
            throw new IllegalStateException("Block entity type is not registered: " + type);
        }
        return id;
    }

    @Override
    protected String subtype() {
        return "block";
    }
}
