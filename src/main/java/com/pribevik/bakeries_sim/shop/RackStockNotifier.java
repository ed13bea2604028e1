/*
 * After a sale, counts the ready offers RackOfferInspector finds on the rack's block entity and
 * container; only when none remain does it message the owner through ShopBindingService and log a
 * restock line.
 */
package com.pribevik.bakeries_sim.shop;

import com.pribevik.bakeries_sim.BakeriesSimulation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class RackStockNotifier {
    private RackStockNotifier() {
    }

    public static void notifyOwnerIfNoReadyOffers(ServerPlayer owner, BlockPos rackPos, BlockEntity blockEntity, Container rack) {
        long ready = RackOfferInspector.readyCount(RackOfferInspector.inspect(blockEntity, rack));
        // Any ready offer means no notice is sent, so owners hear nothing while stock remains.
        if (ready > 0) {
            return;
        }
        String message = "售货货架 " + rackPos.toShortString() + " 已没有可卖商品，请补货或设置售价。";
        ShopBindingService.message(owner, message);
        BakeriesSimulation.LOGGER.info("[BakeriesSim] Rack needs restock: owner={} pos={} reason=no_ready_offers_after_sale", owner.getName().getString(), rackPos.toShortString());
    }
}
