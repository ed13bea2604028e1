// Stand-in for Bakeries (com.renyigesai.bakeries), not its code: written from bakeries_sim's calls.
package com.renyigesai.bakeries;

import com.renyigesai.bakeries.common.init.BakeriesBlockEntityTypes;
import com.renyigesai.bakeries.common.init.BakeriesBlocks;
import com.renyigesai.bakeries.common.init.BakeriesEntityTypes;
import com.renyigesai.bakeries.common.init.BakeriesItems;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

/**
 * The Bakeries mod (id {@code bakeries}): constructed by the loader with its mod bus like any mod;
 * its deferred registers fill the block, item, block entity and entity registries under {@code bakeries:}
 * when the registry events fire on that bus.
 */
@Mod(BakeriesMod.MODID)
public final class BakeriesMod {
    public static final String MODID = "bakeries";

    public BakeriesMod(IEventBus modEventBus, ModContainer container) {
        BakeriesBlocks.register(modEventBus);
        BakeriesItems.register(modEventBus);
        BakeriesBlockEntityTypes.register(modEventBus);
        BakeriesEntityTypes.register(modEventBus);
    }
}
