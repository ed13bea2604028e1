/*
 * Handles a client request to found a bakery branch at the player's current spot, sent from a cash
 * register screen. On the server thread it checks that the player is still near a loaded register.
 * It then takes the surface block in the player's column as the branch center and asks
 * BranchLicenseService to create the branch. Each result reason gets colored chat lines explaining
 * the outcome. On success it reopens the register menu on its "store" page so the player goes
 * straight back to the overview.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.menu.BakeriesCashRegisterMenu;
import com.pribevik.bakeries_sim.shop.branch.BranchLicenseService;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * The only payload is the register position. It is used both for the range check and for reopening
 * the same register's menu afterward.
 */
public record CreateBranchAtPlayerPacket(BlockPos cashRegisterPos) implements CustomPacketPayload {
    /**
     * The identifier must match on client and server, because NeoForge routes the payload by this
     * type.
     */
    public static final Type<CreateBranchAtPlayerPacket> TYPE = new Type<>(Identifier.fromNamespaceAndPath("bakeries_sim", "create_branch_at_player"));

    /**
     * Encoding goes through the private write/read pair below, so the wire format is a single
     * BlockPos.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CreateBranchAtPlayerPacket> STREAM_CODEC = StreamCodec.of(
            (buffer, packet) -> write(buffer, packet),
            CreateBranchAtPlayerPacket::read
    );


    /**
     * Shared chat styles are built once and reused by every message in sendResultMessages, so each
     * color stays the same across all result cases.
     */
    private static final Style GOLD_BOLD = Style.EMPTY.applyFormat(ChatFormatting.GOLD).applyFormat(ChatFormatting.BOLD);
    private static final Style GRAY_BOLD = Style.EMPTY.applyFormat(ChatFormatting.GRAY).applyFormat(ChatFormatting.BOLD);
    private static final Style GREEN_BOLD = Style.EMPTY.applyFormat(ChatFormatting.GREEN).applyFormat(ChatFormatting.BOLD);
    private static final Style RED_BOLD = Style.EMPTY.applyFormat(ChatFormatting.RED).applyFormat(ChatFormatting.BOLD);
    private static final Style YELLOW_BOLD = Style.EMPTY.applyFormat(ChatFormatting.YELLOW).applyFormat(ChatFormatting.BOLD);
    private static final Style AQUA_UNDERLINE = Style.EMPTY.applyFormat(ChatFormatting.AQUA).applyFormat(ChatFormatting.UNDERLINE);
    private static final Style WHITE = Style.EMPTY.applyFormat(ChatFormatting.WHITE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static CreateBranchAtPlayerPacket of(BlockPos cashRegisterPos) {
        return new CreateBranchAtPlayerPacket(cashRegisterPos);
    }

    /**
     * NeoForge payload handler entry point.
     */
    public static void handle(CreateBranchAtPlayerPacket packet, IPayloadContext context) {
        // Everything runs inside enqueueWork so that the level, player and service calls happen on
        // the server main thread, not the network thread.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            // A payload that arrives without a server-side player or level is dropped silently.
            if (!(contextPlayer instanceof ServerPlayer player) || !(player.level() instanceof ServerLevel)) return;

            ServerLevel level = player.level();

            BlockPos registerPos = packet.cashRegisterPos();
            // A null position, an unloaded chunk or a player more than 4 blocks from the register
            // all end handling without any message. The packet therefore cannot be used to create
            // branches from far away.
            if (registerPos == null || !level.isLoaded(registerPos) || !player.canInteractWithBlock(registerPos, 4.0)) return;

            // The branch center comes from where the player stands, not from the register
            // position.
            BlockPos center = branchCenterFromPlayer(level, player);
            BranchLicenseService.CreateBranchResult result = BranchLicenseService.createBranchWithPermit(player, center);
            // Messages are sent before the success check, so failed attempts still tell the player
            // why.
            sendResultMessages(player, result);

            // On failure the player stays wherever they were; only a successful creation reopens
            // the register menu.
            if (!result.success()) return;

            // The menu factory and the client-data writer both get the same register position and
            // "store" page. This keeps the server menu and the client screen opened on matching
            // state.
            player.openMenu(new SimpleMenuProvider(
                    (containerId, inventory, ignored) -> new BakeriesCashRegisterMenu(
                            containerId,
                            inventory,
                            packet.cashRegisterPos(),
                            "store"
                    ),
                    Component.literal("收银电脑 · 经营总览")
            ), buffer -> BakeriesCashRegisterMenu.writeClientData(
                    buffer,
                    player,
                    packet.cashRegisterPos(),
                    "store"
            ));
        });
    }

    /**
     * Builds a two- to five-line chat report chosen by result.reason(). A reason not listed in
     * this switch sends nothing.
     */
    private static void sendResultMessages(ServerPlayer player, BranchLicenseService.CreateBranchResult result) {
        switch (result.reason()) {
            // The first store gets a success line, a note about the center, and three numbered
            // next-step lines about hiring a manager, placing shelves and setting prices.
            case FIRST_STORE -> {
                MutableComponent line1 = Component.literal("[分店] ").withStyle(GOLD_BOLD)
                        .append(Component.literal("创建成功").withStyle(GREEN_BOLD))
                        .append(Component.literal("：").withStyle(WHITE))
                        .append(Component.literal((result.branchId() + "号店")).withStyle(GOLD_BOLD))
                        .append(Component.literal("（你的主店）。").withStyle(WHITE));

                MutableComponent line2 = Component.literal("[提示] ").withStyle(GRAY_BOLD)
                        .append(Component.literal("当前位置已设为分店中心。").withStyle(WHITE));

                // The "<id>号店" label is computed once and reused by two of the next-step lines, so
                // they name the same branch as the success line.
                String branchLabel = result.branchId() + "号店";
                MutableComponent next1 = Component.literal("[下一步] ").withStyle(GOLD_BOLD)
                        .append(Component.literal("1. 在主控台 员工 里 ").withStyle(WHITE))
                        .append(Component.literal("雇佣").withStyle(GREEN_BOLD))
                        .append(Component.literal(" 一个 ").withStyle(WHITE))
                        .append(Component.literal("见习店长").withStyle(GOLD_BOLD))
                        .append(Component.literal("，再点 ").withStyle(WHITE))
                        .append(Component.literal("自动指派").withStyle(GREEN_BOLD))
                        .append(Component.literal(" 派到 ").withStyle(WHITE))
                        .append(Component.literal(branchLabel).withStyle(GOLD_BOLD))
                        .append(Component.literal("。").withStyle(WHITE));

                MutableComponent next2 = Component.literal("[下一步] ").withStyle(GOLD_BOLD)
                        .append(Component.literal("2. 把 ").withStyle(WHITE))
                        .append(Component.literal("面包货架").withStyle(GOLD_BOLD))
                        .append(Component.literal(" ").withStyle(WHITE))
                        .append(Component.literal("摆").withStyle(GREEN_BOLD))
                        .append(Component.literal("在 ").withStyle(WHITE))
                        .append(Component.literal(branchLabel).withStyle(GOLD_BOLD))
                        .append(Component.literal("范围内。").withStyle(WHITE));

                MutableComponent next3 = Component.literal("[下一步] ").withStyle(GOLD_BOLD)
                        .append(Component.literal("3. 把可卖商品放进货架，对货架右键 ").withStyle(WHITE))
                        .append(Component.literal("设置售价").withStyle(GREEN_BOLD))
                        .append(Component.literal("；").withStyle(WHITE))
                        .append(Component.literal("等顾客").withStyle(GREEN_BOLD))
                        .append(Component.literal("来买。").withStyle(WHITE));

                // Lines go out in reading order: result, hint, then steps 1 to 3.
                player.sendSystemMessage(line1);
                player.sendSystemMessage(line2);
                player.sendSystemMessage(next1);
                player.sendSystemMessage(next2);
                player.sendSystemMessage(next3);
            }
            // A further branch paid with a permit shows how many permits remain, taken from
            // result.permitsAfter().
            case NEW_WITH_PERMIT -> {
                MutableComponent line1 = Component.literal("[分店] ").withStyle(GOLD_BOLD)
                        .append(Component.literal("创建成功").withStyle(GREEN_BOLD))
                        .append(Component.literal("：").withStyle(WHITE))
                        .append(Component.literal((result.branchId() + "号店")).withStyle(GOLD_BOLD))
                        .append(Component.literal("。").withStyle(WHITE));

                MutableComponent line2 = Component.literal("[提示] ").withStyle(GRAY_BOLD)
                        .append(Component.literal("当前位置已设为分店中心，剩余").withStyle(WHITE))
                        .append(Component.literal("分店许可证 " + result.permitsAfter() + " 张").withStyle(YELLOW_BOLD))
                        .append(Component.literal("。").withStyle(WHITE));

                player.sendSystemMessage(line1);
                player.sendSystemMessage(line2);
            }
            // Standing inside an existing branch's range reports that branch's id and suggests
            // moving elsewhere.
            case IN_RANGE -> {
                MutableComponent line1 = Component.literal("[分店] ").withStyle(GOLD_BOLD)
                        .append(Component.literal("当前位置已属于 ").withStyle(WHITE))
                        .append(Component.literal((result.branchId() + "号店")).withStyle(GOLD_BOLD))
                        .append(Component.literal("。").withStyle(WHITE));

                MutableComponent line2 = Component.literal("[提示] ").withStyle(GRAY_BOLD)
                        .append(Component.literal("不需要重复创建；换个位置可以创建新分店。").withStyle(WHITE));

                player.sendSystemMessage(line1);
                player.sendSystemMessage(line2);
            }
            // The missing-permit case reports the failure and points to the shop page where
            // permits are bought.
            case NO_PERMIT -> {
                MutableComponent line1 = Component.literal("[分店] ").withStyle(GOLD_BOLD)
                        .append(Component.literal("创建失败").withStyle(RED_BOLD))
                        .append(Component.literal("：").withStyle(WHITE))
                        .append(Component.literal("缺少分店许可证").withStyle(RED_BOLD))
                        .append(Component.literal("。").withStyle(WHITE));

                MutableComponent line2 = Component.literal("[提示] ").withStyle(GRAY_BOLD)
                        .append(Component.literal("第二家起需要先在收银电脑 ").withStyle(WHITE))
                        .append(Component.literal("商城").withStyle(AQUA_UNDERLINE))
                        .append(Component.literal(" 购买").withStyle(WHITE))
                        .append(Component.literal("分店许可证").withStyle(YELLOW_BOLD))
                        .append(Component.literal("。").withStyle(WHITE));

                player.sendSystemMessage(line1);
                player.sendSystemMessage(line2);
            }
        }
    }

    /**
     * Keeps the player's block X and Z and replaces Y with the column's surface height. For
     * example, a player at (10.7, 64.2, -3.4) maps to column (10, -4). If the heightmap gives 70
     * there, the center is (10, 70, -4), even when the player stands underground or in the air.
     */
    private static BlockPos branchCenterFromPlayer(ServerLevel level, ServerPlayer player) {
        BlockPos xz = BlockPos.containing(player.getX(), player.getY(), player.getZ());
        // MOTION_BLOCKING_NO_LEAVES ignores leaf blocks, so tree canopies do not lift the center
        // above the ground.
        int y = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, xz.getX(), xz.getZ());

        return new BlockPos(xz.getX(), y, xz.getZ());
    }

    /**
     * Must read exactly what write emits; the two stay symmetric.
     */
    private static CreateBranchAtPlayerPacket read(RegistryFriendlyByteBuf buffer) {
        return new CreateBranchAtPlayerPacket(buffer.readBlockPos());
    }

    private static void write(RegistryFriendlyByteBuf buffer, CreateBranchAtPlayerPacket packet) {
        buffer.writeBlockPos(packet.cashRegisterPos());
    }
}
