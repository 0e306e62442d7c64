/*
 * The payload is the API level as a 4-byte big-endian int, then the default locale's text, such as
 * en_US, after a 2-byte length.
 */
package com.belsanex.cn.ganga.protocol;

import android.os.Build;

import com.belsanex.cn.ganga.util.PacketWriter;

import java.util.Locale;

/** Tag 6: the client's API level and locale. */
public class ClientInfoPacket extends BaseMessage
{
    public ClientInfoPacket()
    {
        super(6);
    }

    @Override
    public void write(PacketWriter out)
    {
        out.writeInt(Build.VERSION.SDK_INT);
        out.writeString(Locale.getDefault().toString(), 2);
    }
}
