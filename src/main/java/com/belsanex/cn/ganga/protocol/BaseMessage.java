package com.belsanex.cn.ganga.protocol;

import com.belsanex.cn.ganga.util.PacketWriter;

/**
 * One tagged block of an order message. A block that is only ever decoded writes nothing.
 */
public class BaseMessage
{
    public final int tag;

    public BaseMessage(int tag)
    {
        this.tag = tag;
    }

    public void write(PacketWriter out)
    {
    }
}
