package com.belsanex.cn.ganga.http;

/** The same count for a body of unknown length, read to its end. */
class StreamCopyCallback extends SizedCopyCallback
{
    StreamCopyCallback(ResponseDecoder decoder)
    {
        super(decoder);
    }
}
