/*
 * An order's id and callback URL, as given to DoAfter.afterSuccess.
 */
package com.belsanex.cn.ganga.base;

public class SFOrder
{
    public String orderId;
    public String cbUrl;
}
