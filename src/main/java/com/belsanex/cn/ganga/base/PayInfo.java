package com.belsanex.cn.ganga.base;

import com.belsanex.cn.ganga.helper.SFOnlinePayResultListener;

/**
 * What an order request carries. payCallback, when set, gets the order id before the DoAfter does.
 */
public class PayInfo
{
    public int price;
    public String itemName;
    public int count;
    public String callBackInfo;
    public String callBackUrl;
    public SFOnlinePayResultListener payCallback;
}
