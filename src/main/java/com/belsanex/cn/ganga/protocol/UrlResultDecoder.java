/*
 * Reads a payload as a 4-byte status, then a string after a 2-byte length, into a UrlPacket tagged
 * 292; a short payload throws.
 */
package com.belsanex.cn.ganga.protocol;

import com.belsanex.cn.ganga.util.ByteReader;

public class UrlResultDecoder implements MessageDecoder
{
    @Override
    public BaseMessage decode(byte[] buf, int pos, int len)
    {
        UrlPacket message = new UrlPacket(292);
        ByteReader r = new ByteReader(buf, pos, len);
        message.status = r.readInt();
        message.url = r.readString(-1, 2);
        return message;
    }
}
