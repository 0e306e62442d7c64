/*
 * The payload is the version as UTF-8 after a 2-byte length; version must not be null, since
 * writeString calls getBytes on it.
 */
package com.belsanex.cn.ganga.protocol;

import com.belsanex.cn.ganga.util.PacketWriter;

/** Tag 4: the SDK version. */
public class VersionPacket extends BaseMessage
{
    private final String version;

    public VersionPacket(String version)
    {
        super(4);
        this.version = version;
    }

    @Override
    public void write(PacketWriter out)
    {
        out.writeString(version, 2);
    }
}
