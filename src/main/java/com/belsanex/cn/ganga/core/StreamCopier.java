package com.belsanex.cn.ganga.core;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamCopier
{
    /** Told the size of each piece after it is written. */
    public interface Callback
    {
        void onCopied(int count);
    }

    /** Copies exactly length bytes; a stream that ends before them throws EOFException. */
    public static void copy(InputStream in, long length, OutputStream out, int bufferSize, Callback callback) throws IOException
    {
        byte[] buf = new byte[bufferSize];
        for (long left = length; left > 0; ) {
            int n = in.read(buf, 0, (int) Math.min(bufferSize, left));
            if (n < 0)
                throw new EOFException(left + " of " + length + " bytes missing");
            out.write(buf, 0, n);
            left -= n;
            callback.onCopied(n);
        }
    }

    /** Copies until the stream ends. */
    public static void copyAll(InputStream in, OutputStream out, int bufferSize, Callback callback) throws IOException
    {
        byte[] buf = new byte[bufferSize];
        for (int n; (n = in.read(buf)) >= 0; ) {
            out.write(buf, 0, n);
            callback.onCopied(n);
        }
    }
}
