package com.pribevik.bakeries_sim.client.render;

import com.geckolib.model.DefaultedBlockGeoModel;
import com.pribevik.bakeries_sim.block.station.StationBlockEntity;
import com.pribevik.bakeries_sim.registry.ModBlockEntityTypes;

import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * GeckoLib block model for the Customer Station. Resource paths default from
 * the BlockEntityType's registry id via {@link DefaultedBlockGeoModel}.
 */
public final class StationBlockModel extends DefaultedBlockGeoModel<StationBlockEntity> {
    public StationBlockModel() {
        super((BlockEntityType) ModBlockEntityTypes.CUSTOMER_STATION.get());
    }
}
