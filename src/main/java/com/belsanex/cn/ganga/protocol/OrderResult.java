/*
 * Holds the decoded status and order id of an order reply; the defaults are status 1 and an empty
 * id until a decoder fills them in.
 */
package com.belsanex.cn.ganga.protocol;

public final class OrderResult extends BaseMessage
{
    public int status;
    public String orderId;

    public OrderResult(int i) {
        super(i);
        this.status = 1;
        this.orderId = "";
    }
}
