// Stand-in for Minecraft (net.minecraft.network.codec), not its code: written from bakeries_sim's calls.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import io.netty.buffer.ByteBuf;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;

/** Stream codecs of the basic types. */
public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);
    StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of((b, t) -> NbtIo.writeAnyTag(t, b), NbtIo::readAnyTag);

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((b, s) -> FriendlyByteBuf.writeUtf(b, s, maxLength), b -> FriendlyByteBuf.readUtf(b, maxLength));
    }

    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        // On failure this stub throws IllegalStateException and sets no size limit on the tag,
        // unlike the game, which throws netty's EncoderException or DecoderException and reads the
        // tag under an NBT size quota.
        return StreamCodec.of((buf, value) -> {
            DynamicOps<Tag> ops = buf.registryAccess().createSerializationContext(NbtOps.INSTANCE);
            TAG.encode(buf, codec.encodeStart(ops, value).getOrThrow(m -> new IllegalStateException("Failed to encode: " + m)));
        }, buf -> {
            DynamicOps<Tag> ops = buf.registryAccess().createSerializationContext(NbtOps.INSTANCE);
            return codec.parse(ops, TAG.decode(buf)).getOrThrow(m -> new IllegalStateException("Failed to decode: " + m));
        });
    }
}
