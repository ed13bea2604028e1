// Stand-in for Minecraft (net.minecraft), not its code: written from bakeries_sim's calls.
package net.minecraft.core;

import java.util.Arrays;
import java.util.UUID;
import java.util.stream.IntStream;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import io.netty.buffer.ByteBuf;
import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
    /** As the game saves a UUID: an int array of four ints, most significant first. */
    public static final Codec<UUID> CODEC = Codec.INT_STREAM.comapFlatMap(s -> {
        int[] a = s.toArray();
        return a.length == 4 ? DataResult.success(uuidFromIntArray(a))
                : DataResult.error(() -> "Not a UUID (4 ints): " + Arrays.toString(a));
    }, u -> IntStream.of(uuidToIntArray(u)));

    public static final Codec<UUID> STRING_CODEC = Codec.STRING.comapFlatMap(s -> {
        try {
            return DataResult.success(UUID.fromString(s));
        } catch (IllegalArgumentException e) {
            return DataResult.error(() -> "Invalid UUID " + s + ": " + e.getMessage());
        }
    }, UUID::toString);

    public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of(
            (buf, u) -> { buf.writeLong(u.getMostSignificantBits()); buf.writeLong(u.getLeastSignificantBits()); },
            buf -> new UUID(buf.readLong(), buf.readLong()));

    private UUIDUtil() {}

    public static UUID uuidFromIntArray(int[] a) {
        return new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL);
    }

    public static int[] uuidToIntArray(UUID u) {
        long m = u.getMostSignificantBits(), l = u.getLeastSignificantBits();
        return new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l};
    }
}
