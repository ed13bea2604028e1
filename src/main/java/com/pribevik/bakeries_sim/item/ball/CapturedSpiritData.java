/*
 * Holds an immutable snapshot of a captured spirit's owner and spirit UUIDs, their names and the
 * spirit's level, with two codecs for it. The map codec keys each field by a snake_case name for
 * saved data. The stream codec writes the same five fields positionally for network sync. Both
 * rebuild values through the canonical constructor.
 */
package com.pribevik.bakeries_sim.item.ball;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * Snapshot stored on the full bread ball: owner, spirit id, display names and
 * level of the captured spirit. {@code ownerId} lets the release path refuse
 * to operate on someone else's ball.
 */
public record CapturedSpiritData(
        UUID ownerId,
        UUID spiritId,
        String ownerName,
        String spiritName,
        int level
) {

    /**
     * Every field uses fieldOf with no default, so decoding reports an error when any of the five
     * keys is missing.
     */
    public static final Codec<CapturedSpiritData> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.fieldOf("owner_id").forGetter(CapturedSpiritData::ownerId),
            UUIDUtil.CODEC.fieldOf("spirit_id").forGetter(CapturedSpiritData::spiritId),
            Codec.STRING.fieldOf("owner_name").forGetter(CapturedSpiritData::ownerName),
            Codec.STRING.fieldOf("spirit_name").forGetter(CapturedSpiritData::spiritName),
            Codec.INT.fieldOf("level").forGetter(CapturedSpiritData::level)
    ).apply(i, CapturedSpiritData::new));

    /**
     * Fields are encoded without keys in this fixed order, so encoder and decoder must list them
     * identically. Level is a VarInt, so a level such as 5 takes one byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CapturedSpiritData> STREAM_CODEC =
            StreamCodec.composite(
                    UUIDUtil.STREAM_CODEC, CapturedSpiritData::ownerId,
                    UUIDUtil.STREAM_CODEC, CapturedSpiritData::spiritId,
                    ByteBufCodecs.STRING_UTF8, CapturedSpiritData::ownerName,
                    ByteBufCodecs.STRING_UTF8, CapturedSpiritData::spiritName,
                    ByteBufCodecs.VAR_INT, CapturedSpiritData::level,
                    CapturedSpiritData::new
            );
}
