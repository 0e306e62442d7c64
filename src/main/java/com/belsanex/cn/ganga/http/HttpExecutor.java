/*
 * Each execute call starts a new thread that runs perform, so the caller is never blocked. perform
 * posts Started, opens the connection, lets a ResponseDecoder set it up, posts the body when the
 * request has one, and reads the answer into the sink only on HTTP 200. The outcome starts as
 * Error and becomes Finished only after that read, so a non-200 code or any throwable ends in
 * Error. Listener calls go through one main-looper Handler, so they arrive in the order posted.
 */
package com.belsanex.cn.ganga.http;

import android.os.Handler;
import android.os.Looper;

import com.belsanex.cn.ganga.util.Crypto;
import com.belsanex.cn.ganga.util.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs a request and tells its listener, on the main thread, Started and then Finished (the body
 * copied into the request's sink) or Error.
 */
public class HttpExecutor
{
    /**
     * Bound to the main looper, so something must run that looper before any listener hears a
     * state.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** The request runs on a thread of its own, which is returned. */
    public Object execute(final HttpRequest request, boolean async)
    {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        };
        Thread thread = new Thread(run, "HttpExecutor");
        thread.start();
        return thread;
    }

    private void perform(HttpRequest request)
    {
        report(request, RequestState.Started);
        HttpURLConnection conn = null;
        RequestState end = RequestState.Error;
        try {
            URL url = new URL(request.url);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            ResponseDecoder decoder = new ResponseDecoder(request.sink, false);
            // Set up before the body is written, because request properties cannot change once
            // getOutputStream has connected.
            decoder.configure(conn, request, url);
            byte[] body = (byte[]) request.getParam(HttpRequest.POST_BODY, null);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/octet-stream");
                // The signature covers exactly the bytes posted, under the request's key.
                conn.setRequestProperty("X-Sign", Crypto.sign(body, request.requestKey));
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            }
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                decoder.readResponse(conn);
                end = RequestState.Finished;
            }
        } catch (Throwable e) {
            Logger.debug("ga", e.toString());
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        report(request, end);
    }

    private void report(final HttpRequest request, final RequestState state)
    {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                request.listener.onStateChanged(state);
            }
        });
    }
}
