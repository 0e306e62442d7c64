/*
 * Decodes an order reply into an OrderResult tagged with id 3 by reading, from the given offset
 * and length, an int status followed by the order-id string.
 */
package com.belsanex.cn.ganga.protocol;

import com.belsanex.cn.ganga.util.ByteReader;

public final class OrderResultDecoder implements MessageDecoder
{
    @Override
    public final BaseMessage decode(byte[] buf, int pos, int len)
    {
        OrderResult message = new OrderResult(3);
        ByteReader r = new ByteReader(buf, pos, len);
        message.status = r.readInt();
        message.orderId = r.readString(-1, 2);
        return message;
    }
}
