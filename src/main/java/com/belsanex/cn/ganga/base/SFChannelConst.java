package com.belsanex.cn.ganga.base;

import java.nio.charset.StandardCharsets;

public final class SFChannelConst
{
    /** The SDK version sent with every order, as UTF-8 bytes. */
    public static final byte[] VERSION = "1.0.0".getBytes(StandardCharsets.UTF_8);
}
