// Stand-in for Minecraft (net.minecraft.network.codec), not its code: written from bakeries_sim's calls.
package net.minecraft.network.codec;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import io.netty.buffer.ByteBuf;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;

import java.util.Collection;
import java.util.Optional;
import java.util.function.IntFunction;

/** Stream codecs of the basic types. */
public interface ByteBufCodecs {
    StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    StreamCodec<ByteBuf, Byte> BYTE = StreamCodec.of((b, v) -> b.writeByte(v), ByteBuf::readByte);
    StreamCodec<ByteBuf, Short> SHORT = StreamCodec.of((b, v) -> b.writeShort(v), ByteBuf::readShort);
    StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(FriendlyByteBuf::writeVarInt, FriendlyByteBuf::readVarInt);
    StreamCodec<ByteBuf, Long> LONG = StreamCodec.of(ByteBuf::writeLong, ByteBuf::readLong);
    StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeVarLong, FriendlyByteBuf::readVarLong);
    StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);
    StreamCodec<ByteBuf, Tag> TAG = StreamCodec.of((b, t) -> NbtIo.writeAnyTag(t, b), NbtIo::readAnyTag);
    StreamCodec<ByteBuf, CompoundTag> COMPOUND_TAG = TAG.map(t -> t instanceof CompoundTag c ? c : new CompoundTag(), t -> t);

    static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
        return StreamCodec.of((b, s) -> FriendlyByteBuf.writeUtf(b, s, maxLength), b -> FriendlyByteBuf.readUtf(b, maxLength));
    }

    /** Sends a value as the NBT its codec writes. */
    static <T> StreamCodec<ByteBuf, T> fromCodec(Codec<T> codec) {
        return TAG.map(tag -> codec.parse(NbtOps.INSTANCE, tag).getOrThrow(m -> new IllegalStateException("Failed to decode: " + m)),
                value -> codec.encodeStart(NbtOps.INSTANCE, value).getOrThrow(m -> new IllegalStateException("Failed to encode: " + m)));
    }

    static <T> StreamCodec<RegistryFriendlyByteBuf, T> fromCodecWithRegistries(Codec<T> codec) {
        return StreamCodec.of((buf, value) -> {
            DynamicOps<Tag> ops = buf.registryAccess().createSerializationContext(NbtOps.INSTANCE);
            TAG.encode(buf, codec.encodeStart(ops, value).getOrThrow(m -> new IllegalStateException("Failed to encode: " + m)));
        }, buf -> {
            DynamicOps<Tag> ops = buf.registryAccess().createSerializationContext(NbtOps.INSTANCE);
            return codec.parse(ops, TAG.decode(buf)).getOrThrow(m -> new IllegalStateException("Failed to decode: " + m));
        });
    }

    static <B extends ByteBuf, V> StreamCodec<B, Optional<V>> optional(StreamCodec<? super B, V> codec) {
        return StreamCodec.of((b, o) -> {
            b.writeBoolean(o.isPresent());
            o.ifPresent(v -> codec.encode(b, v));
        }, b -> b.readBoolean() ? Optional.of(codec.decode(b)) : Optional.empty());
    }

    static <B extends ByteBuf, V, C extends Collection<V>> StreamCodec<B, C> collection(IntFunction<C> factory, StreamCodec<? super B, V> codec) {
        return StreamCodec.of((b, c) -> {
            FriendlyByteBuf.writeVarInt(b, c.size());
            for (V v : c) codec.encode(b, v);
        }, b -> {
            int n = FriendlyByteBuf.readVarInt(b);
            C c = factory.apply(n);
            for (int i = 0; i < n; i++) c.add(codec.decode(b));
            return c;
        });
    }
}
