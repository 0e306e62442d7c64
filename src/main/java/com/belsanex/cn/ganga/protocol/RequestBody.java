package com.belsanex.cn.ganga.protocol;

import com.belsanex.cn.ganga.util.PacketWriter;

import java.util.ArrayList;
import java.util.List;

/** Tag 2: the caller's extra entries, count first, then each entry as the caller wrote it. */
public class RequestBody extends BaseMessage
{
    public int count;
    private final List<PacketWriter> entries = new ArrayList<PacketWriter>();

    public RequestBody()
    {
        super(2);
    }

    public PacketWriter nextEntry()
    {
        PacketWriter entry = new PacketWriter();
        entries.add(entry);
        return entry;
    }

    @Override
    public void write(PacketWriter out)
    {
        out.writeInt(count);
        for (PacketWriter entry : entries)
            out.write(entry.toByteArray(), 0, entry.size());
    }
}
