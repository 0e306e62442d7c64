package com.belsanex.cn.ganga.protocol;

import com.belsanex.cn.ganga.util.PacketWriter;

/** Tag 1: the time the request was made, in seconds. */
public class HeaderPacket extends BaseMessage
{
    public HeaderPacket()
    {
        super(1);
    }

    @Override
    public void write(PacketWriter out)
    {
        out.writeInt((int) (System.currentTimeMillis() / 1000));
    }
}
