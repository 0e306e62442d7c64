package com.belsanex.cn.ganga.protocol;

import java.util.HashMap;
import java.util.Map;

public class Packet
{
    final Map<Integer, BaseMessage> messages = new HashMap<Integer, BaseMessage>();

    /** The decoded block with this tag, or null when the message had none. */
    public BaseMessage get(int tag)
    {
        return messages.get(tag);
    }
}
