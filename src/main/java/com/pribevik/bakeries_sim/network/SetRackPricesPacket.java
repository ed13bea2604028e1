/*
 * Receives a shop rack's four slot prices from a client and stores them on the rack's block
 * entity, but only after the sender is checked as the rack's shop owner. A packet is built with
 * of, which clamps each price to 0..9999, and is carried by write and read. On the server, handle
 * drops prices for slots that cannot sell. It then saves the binding data, marks the entity
 * changed, pushes a block update to clients and tells the player the result. If no slot holds an
 * item the rack may sell, all four prices are reset to 0 instead.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.shop.ShopBindingData;
import com.pribevik.bakeries_sim.shop.ShopBindingService;
import com.pribevik.bakeries_sim.shop.ShopContainerProfiles;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Carries one price per sale slot, p0 to p3 matching slots 0 to 3, so a rack can carry at most
 * four prices.
 */
public record SetRackPricesPacket(
        BlockPos pos,
        long p0,
        long p1,
        long p2,
        long p3
) implements CustomPacketPayload {
    public static final Type<SetRackPricesPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("bakeries_sim", "set_rack_prices"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SetRackPricesPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> SetRackPricesPacket.write(buf, packet),
            buf -> SetRackPricesPacket.read(buf)
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Upper bound used by clamp, both when the packet is built and again on the server, so a
     * client that skips of still cannot store a price above 9999.
     */
    private static final long MAX_PRICE = 9999L;

    /**
     * Missing array entries become 0: with prices of length 2, slots 2 and 3 get 0. Values are
     * clamped, so 12000 becomes 9999 and -5 becomes 0.
     */
    public static SetRackPricesPacket of(BlockPos pos, long[] prices) {
        return new SetRackPricesPacket(pos, price(prices, 0), price(prices, 1), price(prices, 2), price(prices, 3));
    }

    /**
     * Runs on the main server thread through enqueueWork, and stops early with no change unless
     * the sender is a ServerPlayer in a ServerLevel.
     */
    public static void handle(SetRackPricesPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel level)) {
                return;
            }
            // The owner check comes before the block entity is even looked up, so a non-owner
            // never touches the stored prices.
            if (!ShopBindingService.isRackShopOwner(player, packet.pos())) {
                ShopBindingService.message(player, "只有店主才能修改这个货架的售价。");
                return;
            }

            BlockEntity entity = level.getBlockEntity(packet.pos());
            if (entity == null) {
                ShopBindingService.message(player, "找不到这个货架，售价保存失败。");
                return;
            }

            ShopBindingData binding = entity.getData(ModDataAttachments.SHOP_BINDING);
            // A block entity that is not a Container gets a null rack, and hasAnyPricedSlot then
            // returns false, so every price is reset to 0.
            Container rack = entity instanceof Container ? (Container) entity : null;
            // With nothing sellable on the rack, the sent prices are discarded. The stored prices
            // are still zeroed and synced, so stale prices do not stay on an empty rack.
            if (!hasAnyPricedSlot(entity, rack)) {
                binding.setSlotPrice(0, 0L);
                binding.setSlotPrice(1, 0L);
                binding.setSlotPrice(2, 0L);
                binding.setSlotPrice(3, 0L);
                entity.setData(ModDataAttachments.SHOP_BINDING, binding);
                entity.setChanged();
                level.sendBlockUpdated(packet.pos(), entity.getBlockState(), entity.getBlockState(), 3);
                ShopBindingService.message(player, "暂时无法保存价格，请先上架物品。");
                return;
            }

            // Each slot is checked on its own, so a slot that is empty, not allowed, or past the
            // rack's sale slot count stores 0 even when the client sent a price.
            binding.setSlotPrice(0, priceForSlot(entity, rack, 0, packet.p0()));
            binding.setSlotPrice(1, priceForSlot(entity, rack, 1, packet.p1()));
            binding.setSlotPrice(2, priceForSlot(entity, rack, 2, packet.p2()));
            binding.setSlotPrice(3, priceForSlot(entity, rack, 3, packet.p3()));
            entity.setData(ModDataAttachments.SHOP_BINDING, binding);
            entity.setChanged();
            // Flag 3 both updates neighbours and sends the new block data to clients, so the saved
            // prices reach other players' views.
            level.sendBlockUpdated(packet.pos(), entity.getBlockState(), entity.getBlockState(), 3);
            ShopBindingService.message(
                    player,
                    "售价已保存：槽1 ¥" + binding.slotPrice(0)
                            + "，槽2 ¥" + binding.slotPrice(1)
                            + "，槽3 ¥" + binding.slotPrice(2)
                            + "，槽4 ¥" + binding.slotPrice(3)
                            + "。商品已上架，等顾客上门即可。"
            );
        });
    }

    /**
     * Read order must match write: position first, then p0 to p3 as plain 8-byte longs.
     */
    private static SetRackPricesPacket read(RegistryFriendlyByteBuf buffer) {
        return new SetRackPricesPacket(buffer.readBlockPos(), buffer.readLong(), buffer.readLong(), buffer.readLong(), buffer.readLong());
    }

    private static void write(RegistryFriendlyByteBuf buffer, SetRackPricesPacket packet) {
        buffer.writeBlockPos(packet.pos());
        buffer.writeLong(packet.p0());
        buffer.writeLong(packet.p1());
        buffer.writeLong(packet.p2());
        buffer.writeLong(packet.p3());
    }

    private static long price(long[] prices, int index) {
        return index >= 0 && index < prices.length ? clamp(prices[index]) : 0L;
    }

    /**
     * Only the first min(4, saleSlotCount, container size) slots are scanned. For example, a sale
     * count of 2 and a container of 9 checks slots 0 and 1 only.
     */
    private static boolean hasAnyPricedSlot(BlockEntity entity, Container rack) {
        if (entity == null || rack == null) {
            return false;
        }
        int limit = Math.min(
                ShopContainerProfiles.saleSlotCount(entity.getBlockState().getBlock()),
                rack.getContainerSize()
        );
        for (int slotIndex = 0; slotIndex < Math.min(4, limit); slotIndex++) {
            ItemStack stack = rack.getItem(slotIndex);
            if (!stack.isEmpty() && ShopContainerProfiles.allowsItem(entity.getBlockState().getBlock(), stack)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 for any slot outside the container, beyond the block's sale slot count, empty, or
     * holding an item the block does not allow; otherwise returns the clamped price.
     */
    private static long priceForSlot(BlockEntity entity, Container rack, int slotIndex, long price) {
        if (entity == null || rack == null || slotIndex < 0 || slotIndex >= rack.getContainerSize()) {
            return 0L;
        }
        if (slotIndex >= ShopContainerProfiles.saleSlotCount(entity.getBlockState().getBlock())) {
            return 0L;
        }
        ItemStack stack = rack.getItem(slotIndex);
        if (stack.isEmpty() || !ShopContainerProfiles.allowsItem(entity.getBlockState().getBlock(), stack)) {
            return 0L;
        }
        return clamp(price);
    }

    /**
     * Clamps into 0..9999, for example 10000 gives 9999 and -1 gives 0.
     */
    private static long clamp(long price) {
        return Math.max(0L, Math.min(MAX_PRICE, price));
    }
}
