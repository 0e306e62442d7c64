/*
 * Adds each piece's size to the decoder's contentLength rather than setting it, so pieces of 4096
 * and 100 raise it by 4196.
 */
package com.belsanex.cn.ganga.http;

import com.belsanex.cn.ganga.core.StreamCopier;

/** Counts the bytes copied into the decoder's contentLength. */
class SizedCopyCallback implements StreamCopier.Callback
{
    private final ResponseDecoder decoder;

    SizedCopyCallback(ResponseDecoder decoder)
    {
        this.decoder = decoder;
    }

    @Override
    public void onCopied(int count)
    {
        decoder.contentLength += count;
    }
}
