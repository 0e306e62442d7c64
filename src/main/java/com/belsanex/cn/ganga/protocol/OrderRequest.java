package com.belsanex.cn.ganga.protocol;

import com.belsanex.cn.ganga.base.PayInfo;
import com.belsanex.cn.ganga.util.PacketWriter;

/**
 * Tag 3, the order: product code, product name, price in fen, item name, count, callback info
 * and callback URL, in that order. OrderResult answers under the same tag.
 */
public class OrderRequest extends BaseMessage
{
    private final PayInfo payInfo;
    private final String productCode;
    private final String productName;

    public OrderRequest(PayInfo payInfo, String productCode, String productName)
    {
        super(3);
        this.payInfo = payInfo;
        this.productCode = productCode;
        this.productName = productName;
    }

    @Override
    public void write(PacketWriter out)
    {
        out.writeString(String.valueOf(productCode), 2);
        out.writeString(String.valueOf(productName), 2);
        out.writeInt(payInfo.price);
        out.writeString(String.valueOf(payInfo.itemName), 2);
        out.writeInt(payInfo.count);
        out.writeString(payInfo.callBackInfo == null ? "" : payInfo.callBackInfo, 2);
        out.writeString(payInfo.callBackUrl == null ? "" : payInfo.callBackUrl, 2);
    }
}
