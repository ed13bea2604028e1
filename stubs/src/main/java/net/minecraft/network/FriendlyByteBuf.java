// Stand-in for Minecraft (net.minecraft.network), not its code: written from bakeries_sim's calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Byte buffer with Minecraft's encodings (VarInt, UTF strings, UUID, BlockPos...), over a netty ByteBuf
 * (all ByteBuf methods pass to {@code source}).
 */
public class FriendlyByteBuf extends ByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public FriendlyByteBuf() {
        this(Unpooled.buffer());
    }

    // ---- Minecraft encodings ----

    public static int readVarInt(ByteBuf buf) {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public static ByteBuf writeVarInt(ByteBuf buf, int value) {
        while ((value & -128) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
        return buf;
    }

    public static long readVarLong(ByteBuf buf) {
        long value = 0;
        int shift = 0;
        byte b;
        do {
            b = buf.readByte();
            value |= (long) (b & 0x7F) << shift;
            shift += 7;
            if (shift > 70) throw new RuntimeException("VarLong too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    public static ByteBuf writeVarLong(ByteBuf buf, long value) {
        while ((value & -128L) != 0L) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
        return buf;
    }

    public static String readUtf(ByteBuf buf, int maxLength) {
        int bytes = readVarInt(buf);
        // Both length checks here throw a plain RuntimeException, whereas the game's class reports
        // these string decoding failures with netty's DecoderException, so code that catches
        // DecoderException will not see them from this stub.
        if (bytes > maxLength * 3) throw new RuntimeException("The received encoded string buffer length is longer than maximum allowed (" + bytes + " > " + maxLength * 3 + ")");
        if (bytes < 0) throw new RuntimeException("The received encoded string buffer length is less than zero! Weird string!");
        String s = buf.toString(buf.readerIndex(), bytes, StandardCharsets.UTF_8);
        buf.readerIndex(buf.readerIndex() + bytes);
        if (s.length() > maxLength) throw new RuntimeException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        return s;
    }

    public static void writeUtf(ByteBuf buf, CharSequence text, int maxLength) {
        // An over-long string makes this stub throw a plain RuntimeException, whereas the game's
        // class throws netty's EncoderException for it.
        if (text.length() > maxLength) throw new RuntimeException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        byte[] bytes = text.toString().getBytes(StandardCharsets.UTF_8);
        writeVarInt(buf, bytes.length);
        buf.writeBytes(bytes);
    }

    public int readVarInt() {
        return readVarInt(source);
    }

    public FriendlyByteBuf writeVarInt(int value) {
        writeVarInt(source, value);
        return this;
    }

    public long readVarLong() {
        return readVarLong(source);
    }

    public FriendlyByteBuf writeVarLong(long value) {
        writeVarLong(source, value);
        return this;
    }

    public String readUtf() {
        return readUtf(32767);
    }

    public String readUtf(int maxLength) {
        return readUtf(source, maxLength);
    }

    public FriendlyByteBuf writeUtf(String text) {
        return writeUtf(text, 32767);
    }

    public FriendlyByteBuf writeUtf(String text, int maxLength) {
        writeUtf(source, text, maxLength);
        return this;
    }

    public UUID readUUID() {
        return new UUID(source.readLong(), source.readLong());
    }

    public FriendlyByteBuf writeUUID(UUID uuid) {
        source.writeLong(uuid.getMostSignificantBits());
        source.writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    public BlockPos readBlockPos() {
        return BlockPos.of(source.readLong());
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        source.writeLong(pos.asLong());
        return this;
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    // ---- netty ByteBuf, passed to the source ----

    @Override
    public int refCnt() {
        return source.refCnt();
    }

    @Override
    public boolean release() {
        return source.release();
    }

    @Override
    public boolean release(int decrement) {
        return source.release(decrement);
    }

    @Override
    public io.netty.buffer.ByteBufAllocator alloc() {
        return source.alloc();
    }

    @Override
    public byte[] array() {
        return source.array();
    }

    @Override
    public int arrayOffset() {
        return source.arrayOffset();
    }

    @Override
    public io.netty.buffer.ByteBuf asReadOnly() {
        return source.asReadOnly();
    }

    @Override
    public int bytesBefore(byte p0) {
        return source.bytesBefore(p0);
    }

    @Override
    public int bytesBefore(int p0, byte p1) {
        return source.bytesBefore(p0, p1);
    }

    @Override
    public int bytesBefore(int p0, int p1, byte p2) {
        return source.bytesBefore(p0, p1, p2);
    }

    @Override
    public int capacity() {
        return source.capacity();
    }

    @Override
    public FriendlyByteBuf capacity(int p0) {
        source.capacity(p0);
        return this;
    }

    @Override
    public FriendlyByteBuf clear() {
        source.clear();
        return this;
    }

    @Override
    public int compareTo(io.netty.buffer.ByteBuf p0) {
        return source.compareTo(p0);
    }

    @Override
    public io.netty.buffer.ByteBuf copy() {
        return source.copy();
    }

    @Override
    public io.netty.buffer.ByteBuf copy(int p0, int p1) {
        return source.copy(p0, p1);
    }

    @Override
    public FriendlyByteBuf discardReadBytes() {
        source.discardReadBytes();
        return this;
    }

    @Override
    public FriendlyByteBuf discardSomeReadBytes() {
        source.discardSomeReadBytes();
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf duplicate() {
        return source.duplicate();
    }

    @Override
    public int ensureWritable(int p0, boolean p1) {
        return source.ensureWritable(p0, p1);
    }

    @Override
    public FriendlyByteBuf ensureWritable(int p0) {
        source.ensureWritable(p0);
        return this;
    }

    @Override
    public boolean equals(java.lang.Object p0) {
        return source.equals(p0);
    }

    @Override
    public int forEachByte(int p0, int p1, io.netty.util.ByteProcessor p2) {
        return source.forEachByte(p0, p1, p2);
    }

    @Override
    public int forEachByte(io.netty.util.ByteProcessor p0) {
        return source.forEachByte(p0);
    }

    @Override
    public int forEachByteDesc(int p0, int p1, io.netty.util.ByteProcessor p2) {
        return source.forEachByteDesc(p0, p1, p2);
    }

    @Override
    public int forEachByteDesc(io.netty.util.ByteProcessor p0) {
        return source.forEachByteDesc(p0);
    }

    @Override
    public boolean getBoolean(int p0) {
        return source.getBoolean(p0);
    }

    @Override
    public byte getByte(int p0) {
        return source.getByte(p0);
    }

    @Override
    public FriendlyByteBuf getBytes(int p0, byte[] p1, int p2, int p3) {
        source.getBytes(p0, p1, p2, p3);
        return this;
    }

    @Override
    public FriendlyByteBuf getBytes(int p0, byte[] p1) {
        source.getBytes(p0, p1);
        return this;
    }

    @Override
    public FriendlyByteBuf getBytes(int p0, io.netty.buffer.ByteBuf p1, int p2, int p3) {
        source.getBytes(p0, p1, p2, p3);
        return this;
    }

    @Override
    public FriendlyByteBuf getBytes(int p0, io.netty.buffer.ByteBuf p1, int p2) {
        source.getBytes(p0, p1, p2);
        return this;
    }

    @Override
    public FriendlyByteBuf getBytes(int p0, io.netty.buffer.ByteBuf p1) {
        source.getBytes(p0, p1);
        return this;
    }

    @Override
    public FriendlyByteBuf getBytes(int p0, java.io.OutputStream p1, int p2) throws java.io.IOException {
        source.getBytes(p0, p1, p2);
        return this;
    }

    @Override
    public FriendlyByteBuf getBytes(int p0, java.nio.ByteBuffer p1) {
        source.getBytes(p0, p1);
        return this;
    }

    @Override
    public int getBytes(int p0, java.nio.channels.FileChannel p1, long p2, int p3) throws java.io.IOException {
        return source.getBytes(p0, p1, p2, p3);
    }

    @Override
    public int getBytes(int p0, java.nio.channels.GatheringByteChannel p1, int p2) throws java.io.IOException {
        return source.getBytes(p0, p1, p2);
    }

    @Override
    public char getChar(int p0) {
        return source.getChar(p0);
    }

    @Override
    public java.lang.CharSequence getCharSequence(int p0, int p1, java.nio.charset.Charset p2) {
        return source.getCharSequence(p0, p1, p2);
    }

    @Override
    public double getDouble(int p0) {
        return source.getDouble(p0);
    }

    @Override
    public double getDoubleLE(int p0) {
        return source.getDoubleLE(p0);
    }

    @Override
    public float getFloat(int p0) {
        return source.getFloat(p0);
    }

    @Override
    public float getFloatLE(int p0) {
        return source.getFloatLE(p0);
    }

    @Override
    public int getInt(int p0) {
        return source.getInt(p0);
    }

    @Override
    public int getIntLE(int p0) {
        return source.getIntLE(p0);
    }

    @Override
    public long getLong(int p0) {
        return source.getLong(p0);
    }

    @Override
    public long getLongLE(int p0) {
        return source.getLongLE(p0);
    }

    @Override
    public int getMedium(int p0) {
        return source.getMedium(p0);
    }

    @Override
    public int getMediumLE(int p0) {
        return source.getMediumLE(p0);
    }

    @Override
    public short getShort(int p0) {
        return source.getShort(p0);
    }

    @Override
    public short getShortLE(int p0) {
        return source.getShortLE(p0);
    }

    @Override
    public short getUnsignedByte(int p0) {
        return source.getUnsignedByte(p0);
    }

    @Override
    public long getUnsignedInt(int p0) {
        return source.getUnsignedInt(p0);
    }

    @Override
    public long getUnsignedIntLE(int p0) {
        return source.getUnsignedIntLE(p0);
    }

    @Override
    public int getUnsignedMedium(int p0) {
        return source.getUnsignedMedium(p0);
    }

    @Override
    public int getUnsignedMediumLE(int p0) {
        return source.getUnsignedMediumLE(p0);
    }

    @Override
    public int getUnsignedShort(int p0) {
        return source.getUnsignedShort(p0);
    }

    @Override
    public int getUnsignedShortLE(int p0) {
        return source.getUnsignedShortLE(p0);
    }

    @Override
    public boolean hasArray() {
        return source.hasArray();
    }

    @Override
    public boolean hasMemoryAddress() {
        return source.hasMemoryAddress();
    }

    @Override
    public int hashCode() {
        return source.hashCode();
    }

    @Override
    public int indexOf(int p0, int p1, byte p2) {
        return source.indexOf(p0, p1, p2);
    }

    @Override
    public java.nio.ByteBuffer internalNioBuffer(int p0, int p1) {
        return source.internalNioBuffer(p0, p1);
    }

    @Override
    public boolean isContiguous() {
        return source.isContiguous();
    }

    @Override
    public boolean isDirect() {
        return source.isDirect();
    }

    @Override
    public boolean isReadOnly() {
        return source.isReadOnly();
    }

    @Override
    public boolean isReadable() {
        return source.isReadable();
    }

    @Override
    public boolean isReadable(int p0) {
        return source.isReadable(p0);
    }

    @Override
    public boolean isWritable() {
        return source.isWritable();
    }

    @Override
    public boolean isWritable(int p0) {
        return source.isWritable(p0);
    }

    @Override
    public FriendlyByteBuf markReaderIndex() {
        source.markReaderIndex();
        return this;
    }

    @Override
    public FriendlyByteBuf markWriterIndex() {
        source.markWriterIndex();
        return this;
    }

    @Override
    public int maxCapacity() {
        return source.maxCapacity();
    }

    @Override
    public int maxFastWritableBytes() {
        return source.maxFastWritableBytes();
    }

    @Override
    public int maxWritableBytes() {
        return source.maxWritableBytes();
    }

    @Override
    public long memoryAddress() {
        return source.memoryAddress();
    }

    @Override
    public java.nio.ByteBuffer nioBuffer() {
        return source.nioBuffer();
    }

    @Override
    public java.nio.ByteBuffer nioBuffer(int p0, int p1) {
        return source.nioBuffer(p0, p1);
    }

    @Override
    public int nioBufferCount() {
        return source.nioBufferCount();
    }

    @Override
    public java.nio.ByteBuffer[] nioBuffers() {
        return source.nioBuffers();
    }

    @Override
    public java.nio.ByteBuffer[] nioBuffers(int p0, int p1) {
        return source.nioBuffers(p0, p1);
    }

    @Override
    public java.nio.ByteOrder order() {
        return source.order();
    }

    @Override
    public io.netty.buffer.ByteBuf order(java.nio.ByteOrder p0) {
        return source.order(p0);
    }

    @Override
    public boolean readBoolean() {
        return source.readBoolean();
    }

    @Override
    public byte readByte() {
        return source.readByte();
    }

    @Override
    public FriendlyByteBuf readBytes(byte[] p0, int p1, int p2) {
        source.readBytes(p0, p1, p2);
        return this;
    }

    @Override
    public FriendlyByteBuf readBytes(byte[] p0) {
        source.readBytes(p0);
        return this;
    }

    @Override
    public FriendlyByteBuf readBytes(io.netty.buffer.ByteBuf p0, int p1, int p2) {
        source.readBytes(p0, p1, p2);
        return this;
    }

    @Override
    public FriendlyByteBuf readBytes(io.netty.buffer.ByteBuf p0, int p1) {
        source.readBytes(p0, p1);
        return this;
    }

    @Override
    public FriendlyByteBuf readBytes(io.netty.buffer.ByteBuf p0) {
        source.readBytes(p0);
        return this;
    }

    @Override
    public FriendlyByteBuf readBytes(java.io.OutputStream p0, int p1) throws java.io.IOException {
        source.readBytes(p0, p1);
        return this;
    }

    @Override
    public FriendlyByteBuf readBytes(java.nio.ByteBuffer p0) {
        source.readBytes(p0);
        return this;
    }

    @Override
    public int readBytes(java.nio.channels.FileChannel p0, long p1, int p2) throws java.io.IOException {
        return source.readBytes(p0, p1, p2);
    }

    @Override
    public io.netty.buffer.ByteBuf readBytes(int p0) {
        return source.readBytes(p0);
    }

    @Override
    public int readBytes(java.nio.channels.GatheringByteChannel p0, int p1) throws java.io.IOException {
        return source.readBytes(p0, p1);
    }

    @Override
    public char readChar() {
        return source.readChar();
    }

    @Override
    public java.lang.CharSequence readCharSequence(int p0, java.nio.charset.Charset p1) {
        return source.readCharSequence(p0, p1);
    }

    @Override
    public double readDouble() {
        return source.readDouble();
    }

    @Override
    public double readDoubleLE() {
        return source.readDoubleLE();
    }

    @Override
    public float readFloat() {
        return source.readFloat();
    }

    @Override
    public float readFloatLE() {
        return source.readFloatLE();
    }

    @Override
    public int readInt() {
        return source.readInt();
    }

    @Override
    public int readIntLE() {
        return source.readIntLE();
    }

    @Override
    public long readLong() {
        return source.readLong();
    }

    @Override
    public long readLongLE() {
        return source.readLongLE();
    }

    @Override
    public int readMedium() {
        return source.readMedium();
    }

    @Override
    public int readMediumLE() {
        return source.readMediumLE();
    }

    @Override
    public io.netty.buffer.ByteBuf readRetainedSlice(int p0) {
        return source.readRetainedSlice(p0);
    }

    @Override
    public short readShort() {
        return source.readShort();
    }

    @Override
    public short readShortLE() {
        return source.readShortLE();
    }

    @Override
    public io.netty.buffer.ByteBuf readSlice(int p0) {
        return source.readSlice(p0);
    }

    @Override
    public java.lang.String readString(int p0, java.nio.charset.Charset p1) {
        return source.readString(p0, p1);
    }

    @Override
    public short readUnsignedByte() {
        return source.readUnsignedByte();
    }

    @Override
    public long readUnsignedInt() {
        return source.readUnsignedInt();
    }

    @Override
    public long readUnsignedIntLE() {
        return source.readUnsignedIntLE();
    }

    @Override
    public int readUnsignedMedium() {
        return source.readUnsignedMedium();
    }

    @Override
    public int readUnsignedMediumLE() {
        return source.readUnsignedMediumLE();
    }

    @Override
    public int readUnsignedShort() {
        return source.readUnsignedShort();
    }

    @Override
    public int readUnsignedShortLE() {
        return source.readUnsignedShortLE();
    }

    @Override
    public int readableBytes() {
        return source.readableBytes();
    }

    @Override
    public int readerIndex() {
        return source.readerIndex();
    }

    @Override
    public FriendlyByteBuf readerIndex(int p0) {
        source.readerIndex(p0);
        return this;
    }

    @Override
    public FriendlyByteBuf resetReaderIndex() {
        source.resetReaderIndex();
        return this;
    }

    @Override
    public FriendlyByteBuf resetWriterIndex() {
        source.resetWriterIndex();
        return this;
    }

    @Override
    public FriendlyByteBuf retain() {
        source.retain();
        return this;
    }

    @Override
    public FriendlyByteBuf retain(int p0) {
        source.retain(p0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf retainedDuplicate() {
        return source.retainedDuplicate();
    }

    @Override
    public io.netty.buffer.ByteBuf retainedSlice() {
        return source.retainedSlice();
    }

    @Override
    public io.netty.buffer.ByteBuf retainedSlice(int p0, int p1) {
        return source.retainedSlice(p0, p1);
    }

    @Override
    public FriendlyByteBuf setBoolean(int p0, boolean p1) {
        source.setBoolean(p0, p1);
        return this;
    }

    @Override
    public FriendlyByteBuf setByte(int p0, int p1) {
        source.setByte(p0, p1);
        return this;
    }

    @Override
    public FriendlyByteBuf setBytes(int p0, byte[] p1, int p2, int p3) {
        source.setBytes(p0, p1, p2, p3);
        return this;
    }

    @Override
    public FriendlyByteBuf setBytes(int p0, byte[] p1) {
        source.setBytes(p0, p1);
        return this;
    }

    @Override
    public FriendlyByteBuf setBytes(int p0, io.netty.buffer.ByteBuf p1, int p2, int p3) {
        source.setBytes(p0, p1, p2, p3);
        return this;
    }

    @Override
    public FriendlyByteBuf setBytes(int p0, io.netty.buffer.ByteBuf p1, int p2) {
        source.setBytes(p0, p1, p2);
        return this;
    }

    @Override
    public FriendlyByteBuf setBytes(int p0, io.netty.buffer.ByteBuf p1) {
        source.setBytes(p0, p1);
        return this;
    }

    @Override
    public int setBytes(int p0, java.io.InputStream p1, int p2) throws java.io.IOException {
        return source.setBytes(p0, p1, p2);
    }

    @Override
    public FriendlyByteBuf setBytes(int p0, java.nio.ByteBuffer p1) {
        source.setBytes(p0, p1);
        return this;
    }

    @Override
    public int setBytes(int p0, java.nio.channels.FileChannel p1, long p2, int p3) throws java.io.IOException {
        return source.setBytes(p0, p1, p2, p3);
    }

    @Override
    public int setBytes(int p0, java.nio.channels.ScatteringByteChannel p1, int p2) throws java.io.IOException {
        return source.setBytes(p0, p1, p2);
    }

    @Override
    public FriendlyByteBuf setChar(int p0, int p1) {
        source.setChar(p0, p1);
        return this;
    }

    @Override
    public int setCharSequence(int p0, java.lang.CharSequence p1, java.nio.charset.Charset p2) {
        return source.setCharSequence(p0, p1, p2);
    }

    @Override
    public FriendlyByteBuf setDouble(int p0, double p1) {
        source.setDouble(p0, p1);
        return this;
    }

    @Override
    public FriendlyByteBuf setDoubleLE(int p0, double p1) {
        source.setDoubleLE(p0, p1);
        return this;
    }

    @Override
    public FriendlyByteBuf setFloat(int p0, float p1) {
        source.setFloat(p0, p1);
        return this;
    }

    @Override
    public FriendlyByteBuf setFloatLE(int p0, float p1) {
        source.setFloatLE(p0, p1);
        return this;
    }

    @Override
    public FriendlyByteBuf setIndex(int p0, int p1) {
        source.setIndex(p0, p1);
        return this;
    }

    @Override
    public FriendlyByteBuf setInt(int p0, int p1) {
        source.setInt(p0, p1);
        return this;
    }

    @Override
    public FriendlyByteBuf setIntLE(int p0, int p1) {
        source.setIntLE(p0, p1);
        return this;
    }

    @Override
    public FriendlyByteBuf setLong(int p0, long p1) {
        source.setLong(p0, p1);
        return this;
    }

    @Override
    public FriendlyByteBuf setLongLE(int p0, long p1) {
        source.setLongLE(p0, p1);
        return this;
    }

    @Override
    public FriendlyByteBuf setMedium(int p0, int p1) {
        source.setMedium(p0, p1);
        return this;
    }

    @Override
    public FriendlyByteBuf setMediumLE(int p0, int p1) {
        source.setMediumLE(p0, p1);
        return this;
    }

    @Override
    public FriendlyByteBuf setShort(int p0, int p1) {
        source.setShort(p0, p1);
        return this;
    }

    @Override
    public FriendlyByteBuf setShortLE(int p0, int p1) {
        source.setShortLE(p0, p1);
        return this;
    }

    @Override
    public FriendlyByteBuf setZero(int p0, int p1) {
        source.setZero(p0, p1);
        return this;
    }

    @Override
    public FriendlyByteBuf skipBytes(int p0) {
        source.skipBytes(p0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf slice() {
        return source.slice();
    }

    @Override
    public io.netty.buffer.ByteBuf slice(int p0, int p1) {
        return source.slice(p0, p1);
    }

    @Override
    public java.lang.String toString() {
        return source.toString();
    }

    @Override
    public java.lang.String toString(java.nio.charset.Charset p0) {
        return source.toString(p0);
    }

    @Override
    public java.lang.String toString(int p0, int p1, java.nio.charset.Charset p2) {
        return source.toString(p0, p1, p2);
    }

    @Override
    public FriendlyByteBuf touch() {
        source.touch();
        return this;
    }

    @Override
    public FriendlyByteBuf touch(java.lang.Object p0) {
        source.touch(p0);
        return this;
    }

    @Override
    public io.netty.buffer.ByteBuf unwrap() {
        return source.unwrap();
    }

    @Override
    public int writableBytes() {
        return source.writableBytes();
    }

    @Override
    public FriendlyByteBuf writeBoolean(boolean p0) {
        source.writeBoolean(p0);
        return this;
    }

    @Override
    public FriendlyByteBuf writeByte(int p0) {
        source.writeByte(p0);
        return this;
    }

    @Override
    public FriendlyByteBuf writeBytes(byte[] p0, int p1, int p2) {
        source.writeBytes(p0, p1, p2);
        return this;
    }

    @Override
    public FriendlyByteBuf writeBytes(byte[] p0) {
        source.writeBytes(p0);
        return this;
    }

    @Override
    public FriendlyByteBuf writeBytes(io.netty.buffer.ByteBuf p0, int p1, int p2) {
        source.writeBytes(p0, p1, p2);
        return this;
    }

    @Override
    public FriendlyByteBuf writeBytes(io.netty.buffer.ByteBuf p0, int p1) {
        source.writeBytes(p0, p1);
        return this;
    }

    @Override
    public FriendlyByteBuf writeBytes(io.netty.buffer.ByteBuf p0) {
        source.writeBytes(p0);
        return this;
    }

    @Override
    public int writeBytes(java.io.InputStream p0, int p1) throws java.io.IOException {
        return source.writeBytes(p0, p1);
    }

    @Override
    public FriendlyByteBuf writeBytes(java.nio.ByteBuffer p0) {
        source.writeBytes(p0);
        return this;
    }

    @Override
    public int writeBytes(java.nio.channels.FileChannel p0, long p1, int p2) throws java.io.IOException {
        return source.writeBytes(p0, p1, p2);
    }

    @Override
    public int writeBytes(java.nio.channels.ScatteringByteChannel p0, int p1) throws java.io.IOException {
        return source.writeBytes(p0, p1);
    }

    @Override
    public FriendlyByteBuf writeChar(int p0) {
        source.writeChar(p0);
        return this;
    }

    @Override
    public int writeCharSequence(java.lang.CharSequence p0, java.nio.charset.Charset p1) {
        return source.writeCharSequence(p0, p1);
    }

    @Override
    public FriendlyByteBuf writeDouble(double p0) {
        source.writeDouble(p0);
        return this;
    }

    @Override
    public FriendlyByteBuf writeDoubleLE(double p0) {
        source.writeDoubleLE(p0);
        return this;
    }

    @Override
    public FriendlyByteBuf writeFloat(float p0) {
        source.writeFloat(p0);
        return this;
    }

    @Override
    public FriendlyByteBuf writeFloatLE(float p0) {
        source.writeFloatLE(p0);
        return this;
    }

    @Override
    public FriendlyByteBuf writeInt(int p0) {
        source.writeInt(p0);
        return this;
    }

    @Override
    public FriendlyByteBuf writeIntLE(int p0) {
        source.writeIntLE(p0);
        return this;
    }

    @Override
    public FriendlyByteBuf writeLong(long p0) {
        source.writeLong(p0);
        return this;
    }

    @Override
    public FriendlyByteBuf writeLongLE(long p0) {
        source.writeLongLE(p0);
        return this;
    }

    @Override
    public FriendlyByteBuf writeMedium(int p0) {
        source.writeMedium(p0);
        return this;
    }

    @Override
    public FriendlyByteBuf writeMediumLE(int p0) {
        source.writeMediumLE(p0);
        return this;
    }

    @Override
    public FriendlyByteBuf writeShort(int p0) {
        source.writeShort(p0);
        return this;
    }

    @Override
    public FriendlyByteBuf writeShortLE(int p0) {
        source.writeShortLE(p0);
        return this;
    }

    @Override
    public FriendlyByteBuf writeZero(int p0) {
        source.writeZero(p0);
        return this;
    }

    @Override
    public int writerIndex() {
        return source.writerIndex();
    }

    @Override
    public FriendlyByteBuf writerIndex(int p0) {
        source.writerIndex(p0);
        return this;
    }
}
