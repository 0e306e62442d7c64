/*
 * States a request reports; HttpExecutor sends only Started, Error and Finished.
 */
package com.belsanex.cn.ganga.http;

public enum RequestState
{
    Started, Canceled, Error, Stopped, Finished
}
