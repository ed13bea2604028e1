/*
 * Sends the server's list of custom shop goods to a client, which stores it in
 * ShopCustomClientCache. snapshotFor builds one Line per entry of the current ShopCustomRegistry.
 * Each Line takes its stock from the level's ShopCustomStockData and gets an icon stack built from
 * the entry's item and component patch. sendTo builds that snapshot for a single player and sends
 * it. The codec writes a count and then each line's fields in a fixed order, which the reader must
 * mirror.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.client.shop.ShopCustomClientCache;
import com.pribevik.bakeries_sim.shop.custom.ShopCustomEntry;
import com.pribevik.bakeries_sim.shop.custom.ShopCustomRegistry;
import com.pribevik.bakeries_sim.shop.custom.ShopCustomStockData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** 商店「自定义商品」列表同步 S2C。remaining 为 -1 表示不限量。 */
public record ShopCustomListPacket(List<Line> lines) implements CustomPacketPayload {

    public static final Type<ShopCustomListPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", "shop_custom_list"));

    public static final StreamCodec<RegistryFriendlyByteBuf, ShopCustomListPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // Each line is written as key (at most 200 chars), name (at most 128), price,
                // remaining and then the optional icon stack. Strings longer than these limits
                // make encoding fail.
                buf.writeVarInt(p.lines.size());
                for (Line l : p.lines) {
                    buf.writeUtf(l.key, 200);
                    // A null display name goes over the wire as an empty string, and the reader
                    // turns an empty string back into null. So an empty name and a null name
                    // arrive the same way.
                    buf.writeUtf(l.displayName == null ? "" : l.displayName, 128);
                    buf.writeVarInt(l.price);
                    // The varint carries -1 for unlimited stock; a negative varint still
                    // round-trips, but takes the full five bytes.
                    buf.writeVarInt(l.remaining);
                    ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, l.icon);
                }
            },
            buf -> {
                int n = buf.readVarInt();
                // The count read from the buffer is used as the list's starting capacity before
                // any line is read.
                List<Line> out = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    String k = buf.readUtf(200);
                    String dn = buf.readUtf(128);
                    int pr = buf.readVarInt();
                    int rem = buf.readVarInt();
                    ItemStack icon = ItemStack.OPTIONAL_STREAM_CODEC.decode(buf);
                    out.add(new Line(k, dn.isEmpty() ? null : dn, pr, rem, icon));
                }
                return new ShopCustomListPacket(out);
            }
    );

    public record Line(String key, String displayName, int price, int remaining, ItemStack icon) {
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static ShopCustomListPacket snapshotFor(ServerLevel level) {
        ShopCustomStockData stock = ShopCustomStockData.get(level);
        List<Line> out = new ArrayList<>();
        for (ShopCustomEntry e : ShopCustomRegistry.current().entries()) {
            // Unlimited entries skip the stock lookup and send -1; limited ones send whatever
            // stock is left for that entry in this level.
            int rem = e.isUnlimited() ? -1 : stock.remaining(e);
            // A fresh stack is built for each entry and the patch is applied to it, so the icon
            // shows the entry's item with its custom components.
            ItemStack icon = new ItemStack(e.item());
            icon.applyComponents(e.componentsPatch());
            out.add(new Line(e.key(), e.displayName(), e.price(), rem, icon));
        }
        return new ShopCustomListPacket(out);
    }

    public static void sendTo(ServerPlayer player) {
        // Only a player in a ServerLevel can be served, because the stock data is read from that
        // level.
        if (!(player.level() instanceof ServerLevel sl)) return;
        PacketDistributor.sendToPlayer(player, snapshotFor(sl));
    }

    public static void handle(ShopCustomListPacket p, IPayloadContext ctx) {
        // Replaces the client cache with the decoded lines on the client's main thread.
        ctx.enqueueWork(() -> ShopCustomClientCache.set(p.lines));
    }
}
