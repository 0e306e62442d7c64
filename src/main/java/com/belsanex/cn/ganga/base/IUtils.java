/*
 * Decodes bytes as UTF-8 text; malformed sequences become replacement characters.
 */
package com.belsanex.cn.ganga.base;

import java.nio.charset.StandardCharsets;

public final class IUtils
{
    public static String bytesToString(byte[] bytes)
    {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
