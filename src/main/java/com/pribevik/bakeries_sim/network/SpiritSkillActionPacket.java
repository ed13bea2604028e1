/*
 * Carries a client request to equip, unequip or feed a spirit's active skill or passive, and the
 * nested record sends a text result back. The codec sends the action, a slot number and a skill id
 * of up to 64 characters. On the server, handle reads the player's SPIRIT_DATA attachment and has
 * its loadout apply the chosen action. It then stores the data back, logs the outcome and replies
 * with "OK" or an error string. On the receiving side the nested result packet only logs that
 * string.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.BakeriesSimulation;
import com.pribevik.bakeries_sim.data.ModDataAttachments;
import com.pribevik.bakeries_sim.spirit.data.SpiritPassive;
import com.pribevik.bakeries_sim.spirit.data.SpiritPlayerData;
import com.pribevik.bakeries_sim.spirit.data.SpiritSkill;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** 灵宠技能操作请求包。 */
public record SpiritSkillActionPacket(
        ActionType action,
        int slot,
        String skillId
) implements CustomPacketPayload {

    /**
     * writeEnum and readEnum send the ordinal, so reordering or inserting constants changes the
     * wire format and both sides must ship the same order.
     */
    public enum ActionType {
        EQUIP_ACTIVE, EQUIP_PASSIVE,
        UNEQUIP_ACTIVE, UNEQUIP_PASSIVE,
        FEED_SKILL, FEED_PASSIVE
    }

    public static final CustomPacketPayload.Type<SpiritSkillActionPacket> TYPE =
            new CustomPacketPayload.Type<>(
                    Identifier.fromNamespaceAndPath("bakeries_sim", "spirit_skill_action"));

    /**
     * Delegates to write and read below, which must handle the three fields in the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SpiritSkillActionPacket> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> write(buf, packet),
                    buf -> read(buf)
            );

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * 服务端处理：在主线程执行操作，操作结果通过结果包回传客户端。
     */
    public static void handle(SpiritSkillActionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Any context player that is not a ServerPlayer ends the task here, so no reply is
            // sent at all.
            if (!(context.player() instanceof ServerPlayer player)) return;

            // The loadout calls below change this object, and the setData call further down stores
            // it back.
            SpiritPlayerData data = player.getData(ModDataAttachments.SPIRIT_DATA);
            String result;

            try {
                // Each branch yields null for success or a message string. The switch's null is
                // turned into "OK" in the reply, so the unequip branches always report success.
                // The feed branches pass on whatever string the loadout returns.
                result = switch (packet.action()) {
                    case EQUIP_ACTIVE -> {
                        SpiritSkill sk = SpiritSkill.parse(packet.skillId());
                        // The learned check runs before equipping, so an unlearned skill is
                        // refused without calling equipActive.
                        if (!data.loadout().isLearned(sk)) yield "未学习的技能";
                        yield data.loadout().equipActive(packet.slot(), sk);
                    }
                    case EQUIP_PASSIVE -> {
                        SpiritPassive pa = SpiritPassive.parse(packet.skillId());
                        if (!data.loadout().isLearned(pa)) yield "未学习的被动";
                        yield data.loadout().equipPassive(packet.slot(), pa);
                    }
                    case UNEQUIP_ACTIVE -> {
                        data.loadout().unequipActive(packet.slot());
                        yield null;
                    }
                    case UNEQUIP_PASSIVE -> {
                        data.loadout().unequipPassive(packet.slot());
                        yield null;
                    }
                    case FEED_SKILL -> data.loadout().feedSkill(SpiritSkill.parse(packet.skillId()));
                    case FEED_PASSIVE -> data.loadout().feedPassive(SpiritPassive.parse(packet.skillId()));
                    default -> "未知操作";
                };
            } catch (Exception e) {
                // Any exception from parsing or the loadout becomes the reply text, so the client
                // still gets an answer. If the exception has no message, string concatenation
                // appends the word null.
                result = "操作失败：" + e.getMessage();
            }

            // This runs on every path, including after a caught exception, so any change made
            // before the failure is stored as well.
            player.setData(ModDataAttachments.SPIRIT_DATA, data);

            BakeriesSimulation.LOGGER.info("[BakeriesSim] [SkillAction] player={} action={} skill={} slot={} result={}",
                    player.getName().getString(), packet.action(), packet.skillId(), packet.slot(),
                    result);

            // 回传结果给客户端
            context.reply(new SpiritSkillActionResultPacket(result == null ? "OK" : result));
        });
    }

    /**
     * A null skill id is sent as an empty string, so read never builds a packet with a null id.
     * writeUtf rejects ids longer than 64 characters.
     */
    private static void write(RegistryFriendlyByteBuf buf, SpiritSkillActionPacket p) {
        buf.writeEnum(p.action());
        buf.writeVarInt(p.slot());
        buf.writeUtf(p.skillId() != null ? p.skillId() : "", 64);
    }

    private static SpiritSkillActionPacket read(RegistryFriendlyByteBuf buf) {
        return new SpiritSkillActionPacket(
                buf.readEnum(ActionType.class),
                buf.readVarInt(),
                buf.readUtf(64)
        );
    }

    /**
     * 服务端回传操作结果。
     */
    public record SpiritSkillActionResultPacket(String message) implements CustomPacketPayload {
        /**
         * Every reply string, including exception text, has to fit the 256-character limit that
         * writeUtf enforces on encode.
         */
        public static final CustomPacketPayload.Type<SpiritSkillActionResultPacket> TYPE =
                new CustomPacketPayload.Type<>(
                        Identifier.fromNamespaceAndPath("bakeries_sim", "spirit_skill_action_result"));

        public static final StreamCodec<RegistryFriendlyByteBuf, SpiritSkillActionResultPacket> STREAM_CODEC =
                StreamCodec.of(
                        (buf, p) -> buf.writeUtf(p.message, 256),
                        buf -> new SpiritSkillActionResultPacket(buf.readUtf(256))
                );

        @Override
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }

        /**
         * On the receiving side the result is only logged, and no state changes.
         */
        public static void handle(SpiritSkillActionResultPacket p, IPayloadContext ctx) {
            ctx.enqueueWork(() -> {
                BakeriesSimulation.LOGGER.info("[BakeriesSim] [SkillAction] result: {}", p.message);
            });
        }
    }
}
