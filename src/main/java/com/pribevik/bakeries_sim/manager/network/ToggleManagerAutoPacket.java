/*
 * Sets one of a branch manager's three automation switches, chosen by a selector, from a client
 * request that carries the branch id, the selector and the new value. On the server's main thread
 * the handler silently drops selectors outside 0 to 2 and tells the player when the branch has no
 * entry. Otherwise it sets the chosen flag on the ManagerEntry, stores the data attachment on the
 * player again and logs the change.
 */
package com.pribevik.bakeries_sim.manager.network;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.manager.data.StoreManagerData;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** 切换 triple-auto (which: 0=autoStock 1=autoPrice 2=autoWave). */
public record ToggleManagerAutoPacket(int branchId, int which, boolean enabled) implements CustomPacketPayload {

    public static final Type<ToggleManagerAutoPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", "toggle_manager_auto"));

    /**
     * Wire order is branchId, which, enabled. Both ints are VarInts and the flag is a boolean. The
     * constructor's parameter order must match this sequence.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleManagerAutoPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ToggleManagerAutoPacket::branchId,
                    ByteBufCodecs.VAR_INT, ToggleManagerAutoPacket::which,
                    ByteBufCodecs.BOOL, ToggleManagerAutoPacket::enabled,
                    ToggleManagerAutoPacket::new
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(ToggleManagerAutoPacket p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            // Bad selectors are rejected before any lookup, so the switch below sees only 0, 1 or
            // 2 and needs no default branch.
            if (p.which() < 0 || p.which() > 2) return;
            StoreManagerData data = sp.getData(ModDataAttachments.STORE_MANAGER.get());
            var opt = data.byBranch(p.branchId());
            if (opt.isEmpty()) {
                sp.sendSystemMessage(Component.literal("§c[店长] 未找到 branchId=" + p.branchId()));
                return;
            }
            var e = opt.get();
            // Example: which=1 with enabled=false turns autoPrice off and leaves autoStock and
            // autoWave as they were.
            switch (p.which()) {
                case 0 -> e.setAutoStock(p.enabled());
                case 1 -> e.setAutoPrice(p.enabled());
                case 2 -> e.setAutoWave(p.enabled());
            }
            // The attachment is set again after the entry is changed; this must stay after the
            // switch so the stored data holds the new flag.
            sp.setData(ModDataAttachments.STORE_MANAGER.get(), data);
            // Every accepted toggle is logged at info level, with the player's name as plain text.
            BakeriesSimulation.LOGGER.info("[ToggleManagerAuto] player={} branchId={} which={} enabled={}",
                    sp.getName().getString(), p.branchId(), p.which(), p.enabled());
        });
    }
}
