// Stand-in for the voice client library that MumbleVoice was written against (not served by any registry).
package com.game.mega333.desktop.mumble.net;

/**
 * Reads and writes the bytes and variable-length integers of a voice packet in a byte array.
 */
public class PacketDataStream {
    private final byte[] data;
    private final int length;
    private int offset = 0;

    public PacketDataStream(byte[] data, int length) {
        this.data = data;
        this.length = length;
    }

    /**
     * Bytes written or read so far.
     */
    public int size() {
        return offset;
    }

    public int left() {
        return length - offset;
    }

    public int next() {
        if (offset >= length) {
            throw new IndexOutOfBoundsException("voice packet ends early");
        }
        return data[offset++] & 0xFF;
    }

    public void append(long value) {
        data[offset++] = (byte) value;
    }

    public void append(byte[] bytes, int count) {
        System.arraycopy(bytes, 0, data, offset, count);
        offset += count;
    }

    public byte[] dataBlock(int count) {
        if (count > left()) {
            throw new IndexOutOfBoundsException("voice packet ends early");
        }
        byte[] block = new byte[count];
        System.arraycopy(data, offset, block, 0, count);
        offset += count;
        return block;
    }

    public void writeLong(long value) {
        if (value < 0 && ~value < 0x100000000L) {
            value = ~value;
            if (value <= 0x3) {
                append(0xFC | value);
                return;
            }
            append(0xF8);
        }
        if (value < 0x80) {
            append(value);
        } else if (value < 0x4000) {
            append((value >> 8) | 0x80);
            append(value);
        } else if (value < 0x200000) {
            append((value >> 16) | 0xC0);
            append(value >> 8);
            append(value);
        } else if (value < 0x10000000) {
            append((value >> 24) | 0xE0);
            append(value >> 16);
            append(value >> 8);
            append(value);
        } else if (value >= 0 && value < 0x100000000L) {
            append(0xF0);
            writeBytes(value, 4);
        } else {
            append(0xF4);
            writeBytes(value, 8);
        }
    }

    public long readLong() {
        int first = next();
        if ((first & 0x80) == 0) {
            return first;
        } else if ((first & 0xC0) == 0x80) {
            return ((long) (first & 0x3F) << 8) | next();
        } else if ((first & 0xE0) == 0xC0) {
            return ((long) (first & 0x1F) << 16) | readBytes(2);
        } else if ((first & 0xF0) == 0xE0) {
            return ((long) (first & 0x0F) << 24) | readBytes(3);
        }
        switch (first & 0xFC) {
            case 0xF0:
                return readBytes(4);
            case 0xF4:
                return readBytes(8);
            case 0xF8:
                return ~readLong();
            default:
                return ~(long) (first & 0x03);
        }
    }

    private void writeBytes(long value, int count) {
        for (int shift = (count - 1) * 8; shift >= 0; shift -= 8) {
            append(value >> shift);
        }
    }

    private long readBytes(int count) {
        long value = 0;
        for (int i = 0; i < count; i++) {
            value = (value << 8) | next();
        }
        return value;
    }
}
