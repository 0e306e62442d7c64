/*
 * The payload is three strings, each after a 2-byte length: maker, model, release. String.valueOf
 * writes a null Build field as the text null.
 */
package com.belsanex.cn.ganga.protocol;

import android.os.Build;

import com.belsanex.cn.ganga.util.PacketWriter;

/** Tag 5: the device's maker, model and Android release. */
public class DevicePacket extends BaseMessage
{
    public DevicePacket()
    {
        super(5);
    }

    @Override
    public void write(PacketWriter out)
    {
        out.writeString(String.valueOf(Build.MANUFACTURER), 2);
        out.writeString(String.valueOf(Build.MODEL), 2);
        out.writeString(String.valueOf(Build.VERSION.RELEASE), 2);
    }
}
