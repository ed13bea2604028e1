/*
 * Tells a client to show floating combat text over a hit entity. It carries the target entity id,
 * the damage value and the crit, miss and heal flags. The codec writes these fields in that order,
 * and handle passes the whole packet to DamageParticleClientHook.spawn on the client's main
 * thread.
 */
package com.pribevik.bakeries_sim.network;

import com.pribevik.bakeries_sim.client.hooks.DamageParticleClientHook;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * S→C 通知客户端在被击中实体处生成浮空战斗文字。
 *
 * <p>参数：被击中实体 ID、伤害值、是否暴击、是否闪避、是否为治疗。
 */
public record SpawnDamageParticlePacket(
        int targetEntityId,
        float damage,
        boolean isCrit,
        boolean isMiss,
        boolean isHeal
) implements CustomPacketPayload {

    public static final Type<SpawnDamageParticlePacket> TYPE = new Type<>(
            Identifier.fromNamespaceAndPath("bakeries_sim", "spawn_damage_particle"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SpawnDamageParticlePacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The entity id goes as a varint and the damage as a 4-byte float, followed by the
                // three flags. The reader takes them in the same order, so any change must be made
                // on both sides.
                buf.writeVarInt(p.targetEntityId());
                buf.writeFloat(p.damage());
                buf.writeBoolean(p.isCrit());
                buf.writeBoolean(p.isMiss());
                buf.writeBoolean(p.isHeal());
            },
            buf -> new SpawnDamageParticlePacket(
                    buf.readVarInt(),
                    buf.readFloat(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readBoolean()
            )
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The packet is handed over unchanged; the client hook finds the entity by its id and decides
     * what text to draw.
     */
    public static void handle(SpawnDamageParticlePacket p, IPayloadContext ctx) {
        ctx.enqueueWork(() -> DamageParticleClientHook.spawn(p));
    }
}
