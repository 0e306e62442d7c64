package com.belsanex.cn.ganga.base;

public final class SFConst
{
    /** The channel's order server; stubs/hosts points its host at this machine. */
    public static final String ORDER_URL = "http://order.sdk.example/order/create";
}
