/*
 * Asks the server to open a store manager's bag for one branch, given only the branch id from the
 * client. The handler runs on the main thread and makes two checks. First, a manager entity for
 * that branch, owned by the sender, must stand nearby. Second, the player's attached
 * StoreManagerData must hold an entry for the branch. It then reads the branch name from the
 * overworld's branch saved data and opens ManagerBagMenu. The same id and name go to the server
 * menu and into the extra data written for the client, so both sides build the menu for the same
 * branch.
 */
package com.pribevik.bakeries_sim.manager.network;

import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.manager.data.ManagerEntry;
import com.pribevik.bakeries_sim.manager.data.StoreManagerData;
import com.pribevik.bakeries_sim.manager.entity.StoreManagerEntity;
import com.pribevik.bakeries_sim.manager.menu.ManagerBagMenu;
import com.pribevik.bakeries_sim.shop.branch.StoreBranchSavedData;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** 客户端 → 服务端: 请求打开指定 branchId 的背包. */
public record OpenManagerBagPacket(int branchId) implements CustomPacketPayload {

    public static final Type<OpenManagerBagPacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", "open_manager_bag"));

    /**
     * The branch id is sent as a VarInt, so small ids such as 3 take one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenManagerBagPacket> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, OpenManagerBagPacket::branchId,
                    OpenManagerBagPacket::new
            );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }

    public static void handle(OpenManagerBagPacket p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> {
            if (!(ctx.player() instanceof ServerPlayer sp)) return;
            if (!(sp.level() instanceof ServerLevel level)) return;

            // 校验店长在场
            List<StoreManagerEntity> nearby = level.getEntitiesOfClass(
                    StoreManagerEntity.class, sp.getBoundingBox().inflate(6.0),
                    m -> m.branchId() == p.branchId()
                            && m.ownerUuid().map(sp.getUUID()::equals).orElse(false));
            if (nearby.isEmpty()) {
                sp.sendSystemMessage(Component.literal("§c[店长] 请到店长身边 (<6 格) 再打开背包"));
                return;
            }

            StoreManagerData data = sp.getData(ModDataAttachments.STORE_MANAGER.get());
            Optional<ManagerEntry> opt = data.byBranch(p.branchId());
            // A missing entry ends the request with no message, unlike the missing-manager case
            // above.
            if (opt.isEmpty()) return;

            // 打开 menu, 把 branchId 编码进 extra data 给 client factory
            ManagerEntry e = opt.get();
            int branchIdFinal = p.branchId();
            // Names are always read from the overworld's saved data, whatever level the player is
            // in. An id with no branch falls back to the placeholder name.
            String branchName = StoreBranchSavedData.get(level.getServer().overworld())
                    .byId(branchIdFinal).map(b -> b.name()).orElse("未知分店");

            // getDisplayName supplies the screen title. createMenu builds the server-side menu.
            // The buffer lambda writes the extra data the client reads to build its own matching
            // menu.
            sp.openMenu(new net.minecraft.world.MenuProvider() {
                @Override public net.minecraft.network.chat.Component getDisplayName() {
                    return net.minecraft.network.chat.Component.literal("店长背包 · " + branchName);
                }
                @Override public net.minecraft.world.inventory.AbstractContainerMenu createMenu(
                        int containerId, net.minecraft.world.entity.player.Inventory inv,
                        net.minecraft.world.entity.player.Player player) {
                    // The menu is built from the captured sp and the values checked above, not
                    // from the player argument.
                    return ManagerBagMenu.forServer(containerId, inv, sp, branchIdFinal, branchName);
                }
            }, buf -> ManagerBagMenu.writeClientData(buf, sp, branchIdFinal, branchName));
        });
    }
}
