package com.belsanex.cn.ganga.protocol;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads MessageBuilder's layout, decoding each block whose tag has a registered decoder and
 * skipping the others.
 */
public class PacketCodec
{
    private final Map<Integer, MessageDecoder> decoders = new HashMap<Integer, MessageDecoder>();

    public void register(int tag, MessageDecoder decoder)
    {
        decoders.put(tag, decoder);
    }

    /** Returns null when the bytes are not a message: a wrong magic number or a cut block. */
    public Packet decode(byte[] ba)
    {
        ByteBuffer in = ByteBuffer.wrap(ba);
        try {
            if (in.getInt() != MessageBuilder.MAGIC)
                return null;
            Packet packet = new Packet();
            for (int n = in.getInt(); n > 0; n--) {
                int tag = in.getInt();
                int len = in.getInt();
                if (len < 0 || len > in.remaining())
                    return null;
                MessageDecoder decoder = decoders.get(tag);
                if (decoder != null)
                    packet.messages.put(tag, decoder.decode(ba, in.position(), len));
                in.position(in.position() + len);
            }
            return packet;
        } catch (BufferUnderflowException e) {
            return null;
        }
    }
}
