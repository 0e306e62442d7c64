package com.belsanex.cn.ganga.http;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Prepares a connection and reads its answer. The content encodings a handler knows: gzip, one
 * decoded by a stream class loaded by name, and one it refuses.
 */
public abstract class HttpHandler
{
    protected static final String gzipEncoding = "gzip";
    protected static final String decoderEncoding = "deflate";
    protected static final String decoderClassName = "java.util.zip.InflaterInputStream";
    protected static final String unsupportedEncoding = "br";

    public abstract void configure(HttpURLConnection conn, HttpRequest request, URL url);

    public abstract void readResponse(HttpURLConnection conn);
}
