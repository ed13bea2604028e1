// Stand-in for Minecraft (net.minecraft.nbt), not its code: written from bakeries_sim's calls.
package net.minecraft.nbt;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufInputStream;
import io.netty.buffer.ByteBufOutputStream;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/** Binary NBT (type byte + payload), as sent over the network. */
public final class NbtIo {
    private NbtIo() {
    }

    public static void writeAnyTag(Tag tag, ByteBuf buf) {
        try {
            DataOutput out = new ByteBufOutputStream(buf);
            out.writeByte(tag.getId());
            if (tag.getId() != Tag.TAG_END) writePayload(tag, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Only the depth limit in readPayload guards this read. Minecraft's readAnyTag also takes an
     * NbtAccounter and fails once its byte quota is used up.
     */
    public static Tag readAnyTag(ByteBuf buf) {
        try {
            DataInput in = new ByteBufInputStream(buf);
            byte id = in.readByte();
            return readPayload(id, in, 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        switch (tag) {
            case ByteTag t -> out.writeByte(t.value());
            case ShortTag t -> out.writeShort(t.value());
            case IntTag t -> out.writeInt(t.value());
            case LongTag t -> out.writeLong(t.value());
            case FloatTag t -> out.writeFloat(t.value());
            case DoubleTag t -> out.writeDouble(t.value());
            case StringTag t -> out.writeUTF(t.value());
            case ByteArrayTag t -> {
                out.writeInt(t.size());
                out.write(t.getAsArray());
            }
            case IntArrayTag t -> {
                out.writeInt(t.size());
                for (int v : t.getAsArray()) out.writeInt(v);
            }
            case LongArrayTag t -> {
                out.writeInt(t.size());
                for (long v : t.getAsArray()) out.writeLong(v);
            }
            case ListTag t -> {
                byte type = t.isEmpty() ? Tag.TAG_END : t.get(0).getId();
                boolean uniform = t.stream().allMatch(e -> e.getId() == type);
                if (uniform) {
                    out.writeByte(type);
                    out.writeInt(t.size());
                    for (Tag e : t) writePayload(e, out);
                } else {
                    // mixed list: each element wrapped in a compound under the empty key
                    out.writeByte(Tag.TAG_COMPOUND);
                    out.writeInt(t.size());
                    for (Tag e : t) {
                        CompoundTag wrap = new CompoundTag();
                        wrap.put("", e);
                        writePayload(wrap, out);
                    }
                }
            }
            case CompoundTag t -> {
                for (String key : t.keySet()) {
                    Tag v = t.get(key);
                    out.writeByte(v.getId());
                    out.writeUTF(key);
                    writePayload(v, out);
                }
                out.writeByte(Tag.TAG_END);
            }
            default -> throw new IOException("Cannot write " + tag);
        }
    }

    private static Tag readPayload(byte id, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("NBT tree too deep");
        switch (id) {
            case Tag.TAG_END:
                return EndTag.INSTANCE;
            case Tag.TAG_BYTE:
                return ByteTag.valueOf(in.readByte());
            case Tag.TAG_SHORT:
                return ShortTag.valueOf(in.readShort());
            case Tag.TAG_INT:
                return IntTag.valueOf(in.readInt());
            case Tag.TAG_LONG:
                return LongTag.valueOf(in.readLong());
            case Tag.TAG_FLOAT:
                return FloatTag.valueOf(in.readFloat());
            case Tag.TAG_DOUBLE:
                return DoubleTag.valueOf(in.readDouble());
            case Tag.TAG_STRING:
                return StringTag.valueOf(in.readUTF());
            case Tag.TAG_BYTE_ARRAY: {
                byte[] a = new byte[in.readInt()];
                in.readFully(a);
                return new ByteArrayTag(a);
            }
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new IntArrayTag(a);
            }
            case Tag.TAG_LONG_ARRAY: {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new LongArrayTag(a);
            }
            case Tag.TAG_LIST: {
                byte type = in.readByte();
                int n = in.readInt();
                List<Tag> out = new ArrayList<>(n);
                for (int i = 0; i < n; i++) {
                    Tag e = readPayload(type, in, depth + 1);
                    if (e instanceof CompoundTag c && c.size() == 1 && c.contains("")) e = c.get("");
                    out.add(e);
                }
                return new ListTag(out);
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag tag = new CompoundTag();
                byte type;
                while ((type = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    tag.put(key, readPayload(type, in, depth + 1));
                }
                return tag;
            }
            default:
                throw new IOException("Invalid tag id: " + id);
        }
    }
}
