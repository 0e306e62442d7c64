package com.belsanex.cn.ganga.protocol;

/** Tag 292: the order's callback URL; status 0 when it holds one. */
public class UrlPacket extends BaseMessage
{
    public int status = 1;
    public String url = "";

    public UrlPacket(int tag)
    {
        super(tag);
    }
}
