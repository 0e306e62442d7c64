/*
 * Hears a request's states; HttpExecutor calls it on the main thread.
 */
package com.belsanex.cn.ganga.http;

public interface RequestListener
{
    void onStateChanged(RequestState state);
}
