package com.belsanex.cn.ganga.protocol;

import com.belsanex.cn.ganga.util.PacketWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out a message: the magic number, the block count, then each block as its tag, its payload
 * length and its payload. PacketCodec reads the same layout.
 */
public class MessageBuilder
{
    public static final int MAGIC = 0x53464f31;
    private final List<BaseMessage> blocks = new ArrayList<BaseMessage>();

    public void add(BaseMessage block)
    {
        blocks.add(block);
    }

    public byte[] build()
    {
        PacketWriter out = new PacketWriter();
        out.writeInt(MAGIC);
        out.writeInt(blocks.size());
        for (BaseMessage block : blocks) {
            PacketWriter payload = new PacketWriter();
            block.write(payload);
            out.writeInt(block.tag);
            out.writeInt(payload.size());
            out.write(payload.toByteArray(), 0, payload.size());
        }
        return out.toByteArray();
    }
}
