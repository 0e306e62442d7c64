package com.belsanex.cn.ganga.base;

/**
 * Receives the outcome of an order: exactly one of the two methods is called.
 */
public interface DoAfter
{
    void afterFailed(String err, Exception e);

    void afterSuccess(SFOrder order);
}
