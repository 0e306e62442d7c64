package com.belsanex.cn.ganga.util;

import java.nio.charset.StandardCharsets;

/**
 * The keys shared with the order server: the payload key encrypts requests and answers, the
 * request key signs each request body.
 */
public final class KeyProvider
{
    public static byte[] getPayloadKey()
    {
        return "sf-order-payload-key".getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] getRequestKey()
    {
        return "sf-order-request-key".getBytes(StandardCharsets.UTF_8);
    }
}
