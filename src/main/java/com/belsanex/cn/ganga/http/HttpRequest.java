package com.belsanex.cn.ganga.http;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * A request for HttpExecutor: where it goes, the sink for the answer's body, who hears its states,
 * the key that signs its body, and optional parameters.
 */
public class HttpRequest
{
    /** byte[]: posted as the body; without it the request is a GET. */
    public static final String POST_BODY = "post_body";
    /** Boolean: whether a compressed answer is decoded (default true). */
    public static final String GZIP_OPTION = "gzip_option";
    /** Boolean: whether the sink is closed after the body (default: what the decoder was given). */
    public static final String CLOSE_OUTPUT_OPTION = "close_output_option";

    final String url;
    final OutputStream sink;
    final RequestListener listener;
    final byte[] requestKey;
    private final Map<String, Object> params = new HashMap<String, Object>();

    public HttpRequest(String url, OutputStream sink, RequestListener listener, byte[] requestKey)
    {
        this.url = url;
        this.sink = sink;
        this.listener = listener;
        this.requestKey = requestKey;
    }

    public void setParam(String key, Object value)
    {
        params.put(key, value);
    }

    public Object getParam(String key, Object defaultValue)
    {
        return params.containsKey(key) ? params.get(key) : defaultValue;
    }
}
