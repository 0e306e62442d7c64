package com.belsanex.cn.ganga.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A growing byte buffer with big-endian writers for the order protocol. It is also the sink that
 * collects a response body.
 */
public class PacketWriter extends ByteArrayOutputStream
{
    public void writeInt(int v)
    {
        write(v >>> 24);
        write(v >>> 16);
        write(v >>> 8);
        write(v);
    }

    /** Writes the string as UTF-8 after its byte length, which takes lenBytes bytes (2 or 4). */
    public void writeString(String s, int lenBytes)
    {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        for (int shift = (lenBytes - 1) * 8; shift >= 0; shift -= 8)
            write(b.length >>> shift);
        write(b, 0, b.length);
    }
}
