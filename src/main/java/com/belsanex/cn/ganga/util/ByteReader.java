/*
 * Reads big-endian unsigned values one byte at a time, checking every read against the exclusive
 * end before consuming anything.
 */
package com.belsanex.cn.ganga.util;

import java.nio.charset.StandardCharsets;

/**
 * Reads what PacketWriter wrote, within buf[pos, pos + len); reading past that end throws.
 */
public class ByteReader
{
    private final byte[] buf;
    private int pos;
    private final int end;

    public ByteReader(byte[] buf, int pos, int len)
    {
        this.buf = buf;
        this.pos = pos;
        this.end = pos + len;
    }

    private int readUnsigned(int n)
    {
        // Checked before the loop, so a failed read leaves pos where it was.
        if (n > end - pos)
            throw new IndexOutOfBoundsException("read past the end of the message");
        int v = 0;
        for (int i = 0; i < n; i++)
            v = (v << 8) | (buf[pos++] & 0xff);
        return v;
    }

    public int readInt()
    {
        return readUnsigned(4);
    }

    /** Reads a string written by PacketWriter.writeString(s, lenBytes). */
    public String readString(int maxLen, int lenBytes)
    {
        int n = readUnsigned(lenBytes);
        // A 4-byte length with its top bit set comes out negative, hence the n < 0 check.
        if (n < 0 || n > end - pos)
            throw new IndexOutOfBoundsException("bad string length " + n);
        String s = new String(buf, pos, n, StandardCharsets.UTF_8);
        pos += n;
        return s;
    }
}
