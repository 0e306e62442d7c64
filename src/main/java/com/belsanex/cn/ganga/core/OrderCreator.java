/*
 * Builds and sends an order-creation request for a payment, then reports the outcome to a callback
 * supplied by the caller. startPay shows a progress dialog that cannot be cancelled. It then
 * assembles a message from a header, an optional body of extra key/value pairs, and the order,
 * version, device and client packets, encodes it, and posts it through the HttpExecutor. The
 * response bytes are collected in the writer field. The executor reports back through
 * onStateChanged, which decodes those bytes into an order result and an optional callback URL and
 * then calls afterSuccess or afterFailed. Both of those dismiss the dialog and forward to the
 * stored callback, so startPay must have run first.
 */
package com.belsanex.cn.ganga.core;

import android.app.ProgressDialog;
import android.content.Context;

import com.belsanex.cn.ganga.http.HttpExecutor;
import com.belsanex.cn.ganga.http.HttpRequest;
import com.belsanex.cn.ganga.http.RequestListener;
import com.belsanex.cn.ganga.http.RequestState;
import com.belsanex.cn.ganga.base.DoAfter;
import com.belsanex.cn.ganga.base.IUtils;
import com.belsanex.cn.ganga.base.PayInfo;
import com.belsanex.cn.ganga.base.SFCbUrl;
import com.belsanex.cn.ganga.base.SFChannelConst;
import com.belsanex.cn.ganga.base.SFConst;
import com.belsanex.cn.ganga.base.SFOrder;
import com.belsanex.cn.ganga.protocol.ClientInfoPacket;
import com.belsanex.cn.ganga.protocol.DevicePacket;
import com.belsanex.cn.ganga.protocol.HeaderPacket;
import com.belsanex.cn.ganga.protocol.MessageBuilder;
import com.belsanex.cn.ganga.protocol.OrderRequest;
import com.belsanex.cn.ganga.protocol.OrderResult;
import com.belsanex.cn.ganga.protocol.OrderResultDecoder;
import com.belsanex.cn.ganga.protocol.Packet;
import com.belsanex.cn.ganga.protocol.PacketCodec;
import com.belsanex.cn.ganga.protocol.RequestBody;
import com.belsanex.cn.ganga.protocol.UrlPacket;
import com.belsanex.cn.ganga.protocol.UrlResultDecoder;
import com.belsanex.cn.ganga.protocol.VersionPacket;
import com.belsanex.cn.ganga.util.Crypto;
import com.belsanex.cn.ganga.util.KeyProvider;
import com.belsanex.cn.ganga.util.Logger;
import com.belsanex.cn.ganga.util.PacketWriter;

import java.util.Iterator;
import java.util.Map;

public final class OrderCreator implements RequestListener, DoAfter
{
    private HttpExecutor httpExecutor = new HttpExecutor();
    /**
     * Receives the response body from the request built in startPay; onStateChanged reads it back
     * once the state is Finished. The payInfo, callback and dialog fields are overwritten by each
     * startPay call.
     */
    private PacketWriter writer = new PacketWriter();
    private PayInfo payInfo;
    private DoAfter callback;
    private ProgressDialog progressDialog;

    public final void startPay(Context ctx, DoAfter callback, PayInfo payInfo, String i_productCode, String i_productName, Map extra)
    {
        progressDialog = new ProgressDialog(ctx);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("正在产生订单号");
        progressDialog.show();

        this.callback = callback;
        this.payInfo = payInfo;

        try {
            MessageBuilder builder = new MessageBuilder();
            builder.add(new HeaderPacket());
            // Keys in the extra map must be Integer and values String; any other type throws
            // ClassCastException, which the catch below turns into afterFailed. A null value is
            // written as an empty string.
            if( extra != null ){
                RequestBody body = new RequestBody();
                for( Iterator iter = extra.entrySet().iterator(); iter.hasNext(); ){
                    Map.Entry entry = (Map.Entry )iter.next();
                    int key = ((Integer )entry.getKey()).intValue();
                    String value = (String )entry.getValue();
                    // The body's count is raised once per entry so that it matches the number of
                    // entries written through nextEntry.
                    body.count ++ ;
                    PacketWriter pw = body.nextEntry();
                    pw.writeInt(key);
                    pw.writeString(value == null?"":value, 2);
                }
                builder.add(body);
            }
            builder.add(new OrderRequest(payInfo, i_productCode, i_productName));
            builder.add(new VersionPacket(IUtils.bytesToString(SFChannelConst.VERSION)));
            builder.add(new DevicePacket());
            builder.add(new ClientInfoPacket());

            // The payload is encoded with mode 7 and the payload key; onStateChanged decodes the
            // reply with the same mode 7.
            byte[] ba = Crypto.encode(builder.build(), 7, KeyProvider.getPayloadKey());

            HttpRequest request = new HttpRequest(new String(SFConst.ORDER_URL), writer, this, KeyProvider.getRequestKey());
            request.setParam(HttpRequest.POST_BODY, ba);

            // A non-null result means the request was accepted and completion will arrive through
            // onStateChanged. A null result, or any exception while building the message, falls
            // through to afterFailed with an empty message.
            if (httpExecutor.execute(request, true) != null)
                return;
        } catch (Exception e) {
        }
        afterFailed("", null);
    }

    @Override
    public final void afterFailed(String err, Exception e)
    {
        // Relies on the dialog created in startPay and clears it here, so each startPay is
        // expected to lead to a single completion call.
        progressDialog.dismiss();
        progressDialog = null;
        Logger.debug("ga", "afterFailed");
        callback.afterFailed(err, e);
    }

    @Override
    public final void afterSuccess(SFOrder order)
    {
        progressDialog.dismiss();
        progressDialog = null;

        Logger.debug("ga", "afterSuccess orderid = " + order.orderId);

        // The payment's own order-number listener is told the id before the outer callback
        // receives the full order.
        if (payInfo.payCallback != null)
            payInfo.payCallback.onOderNo(order.orderId);
        callback.afterSuccess(order);
    }

    @Override
    public final void onStateChanged(RequestState state)
    {
        // Started only waits: it falls through to the Finished check below, which is false, so
        // nothing happens. Canceled, Error and Stopped all end as a failure with an empty message.
        if (state == RequestState.Started) {
            // request started, wait for the result
        } else if ((state == RequestState.Canceled) || (state == RequestState.Error) || (state == RequestState.Stopped)) {
            afterFailed("", null);
            return;
        }
        if (state == RequestState.Finished)
            try {
                byte[] ba = Crypto.decode(writer.toByteArray(), 7);
                PacketCodec codec = new PacketCodec();
                // The ids registered here are the same ids used by packet.get below to pick out
                // the order result and the URL result.
                codec.register(3, new OrderResultDecoder());
                codec.register(292, new UrlResultDecoder());
                Packet packet = codec.decode(ba);
                if (packet == null) {
                	afterFailed("", null);
                	return;
                }
                UrlPacket urlPack = (UrlPacket)packet.get(292);
	            OrderResult result = (OrderResult)packet.get(3);
	            SFCbUrl data = null;
	            // The callback URL is used only when its own status is 0; otherwise the order goes
	            // out without a cbUrl.
	            if (urlPack != null && urlPack.status == 0) {
	            	data = new SFCbUrl();
	            	data.cbUrl = urlPack.url;
	            }
	            // Status 0 succeeds. Status 2 fails with a "payment closed" message. Any other
	            // status, or a reply without an order result, fails with an "order creation
	            // failed" message. For example, status 2 leads to afterFailed("支付已关闭", null).
	            if ((result != null) && (result.status == 0)) {
	                SFOrder order = new SFOrder();
	                order.orderId = result.orderId;
	                if( data != null )
	                	order.cbUrl=data.cbUrl;
	                afterSuccess(order);
	            } else if( (result != null) && ( result.status == 2 ) ) {
	                afterFailed("支付已关闭", null);
	            } else 
	            	afterFailed("创建订单失败", null);
            } catch (Throwable e) {
                // Any decode or cast error is logged and reported as a plain failure with an empty
                // message.
                Logger.debug("ga", e.toString());
                afterFailed("", null);
            }
    }
}
