package com.belsanex.cn.ganga.protocol;

public interface MessageDecoder
{
    /** Decodes the block's payload, buf[pos, pos + len). */
    BaseMessage decode(byte[] buf, int pos, int len);
}
