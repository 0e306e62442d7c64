/*
 * Passes debug messages straight to android.util.Log.d under the given tag.
 */
package com.belsanex.cn.ganga.util;

import android.util.Log;

public final class Logger
{
    public static void debug(String tag, String msg)
    {
        Log.d(tag, msg);
    }
}
