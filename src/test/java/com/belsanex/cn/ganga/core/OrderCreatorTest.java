/*
 * Runs OrderCreator.startPay end to end against the local order server, recording every callback
 * as a string in calls. order runs one payment and waits by polling the Robolectric main looper.
 * orderAnswered swaps the server's order handler for one that gives a fixed status and body, and
 * block builds an encrypted one-block answer. The tests check the callback order on success and
 * which failure message each kind of answer produces.
 */
package com.belsanex.cn.ganga.core;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import com.belsanex.cn.ganga.base.DoAfter;
import com.belsanex.cn.ganga.base.PayInfo;
import com.belsanex.cn.ganga.base.SFOrder;
import com.belsanex.cn.ganga.helper.SFOnlinePayResultListener;
import com.belsanex.cn.ganga.protocol.BaseMessage;
import com.belsanex.cn.ganga.protocol.MessageBuilder;
import com.belsanex.cn.ganga.util.Crypto;
import com.belsanex.cn.ganga.util.KeyProvider;
import com.belsanex.cn.ganga.util.PacketWriter;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import testsupport.TestDevice;

@RunWith(RobolectricTestRunner.class)
public class OrderCreatorTest {
	private static final String PATH = "/order/create", CB = "http://game.example/cb";
	private final List<String> calls = new ArrayList<>();

	private List<String> order() throws Exception {
		PayInfo info = new PayInfo();
		info.price = 600;
		info.itemName = "gold";
		info.count = 1;
		info.callBackUrl = CB;
		info.payCallback = new SFOnlinePayResultListener() {
			public void onFailed(String m) { calls.add("onFailed"); }
			public void onOderNo(String id) { calls.add("no " + id); }
			public void onSuccess(String r) { calls.add("onSuccess"); }
		};
		new OrderCreator().startPay(Robolectric.buildActivity(Activity.class).setup().get(), new DoAfter() {
			public void afterFailed(String err, Exception e) { calls.add("failed " + err); }
			public void afterSuccess(SFOrder o) { calls.add("success " + o.orderId + " " + o.cbUrl); }
		}, info, "p1", "gold", null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ProgressDialog && dialog.isShowing());
		// Up to 500 rounds of 10 ms, about five seconds; idling the main looper runs callbacks
		// posted from other threads.
		for (int i = 0; i < 500 && calls.isEmpty(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		Thread.sleep(50); // a second callback would show now
		ShadowLooper.idleMainLooper();
		// Whatever the outcome, the progress dialog must be gone by now.
		assertFalse(dialog.isShowing());
		// Copied and cleared so the next order in the same test starts empty.
		List<String> got = new ArrayList<>(calls);
		calls.clear();
		return got;
	}

	private List<String> orderAnswered(int code, byte[] body) throws Exception {
		HttpServer server = StubServer.start();
		server.removeContext(PATH);
		server.createContext(PATH, ex -> {
			ex.getRequestBody().readAllBytes();
			ex.sendResponseHeaders(code, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		try {
			return order();
		} finally {
			// The usual handler comes back even when the order throws.
			server.removeContext(PATH);
			server.createContext(PATH, StubServer::channelOrder);
		}
	}

	/**
	 * Builds the layout UrlResultDecoder reads, a 4-byte status and then a string after a 2-byte
	 * length, encrypted in mode 7 under the payload key.
	 */
	private static byte[] block(int tag, int status, String text) throws Exception {
		MessageBuilder b = new MessageBuilder();
		b.add(new BaseMessage(tag) {
			public void write(PacketWriter out) {
				out.writeInt(status);
				out.writeString(text, 2);
			}
		});
		return Crypto.encode(b.build(), 7, KeyProvider.getPayloadKey());
	}

	@Test
	public void orderIdGoesToPayCallbackThenSuccessWithCallbackUrl() throws Exception {
		TestDevice.prepare(500);
		List<String> got = order();
		assertEquals(2, got.size());
		// Strips the no prefix, leaving the order id that success must repeat.
		String id = got.get(0).substring(3);
		assertTrue(got.get(0), got.get(0).startsWith("no SF"));
		assertEquals("success " + id + " " + CB, got.get(1));
	}

	@Test
	public void resultStatusChoosesTheFailure() throws Exception {
		TestDevice.prepare(500);
		// Status 2 and status 1 in the order block give different messages; a lone tag-292 block
		// with status 0 still fails.
		assertEquals(List.of("failed 支付已关闭"), orderAnswered(200, block(3, 2, "SF1")));
		assertEquals(List.of("failed 创建订单失败"), orderAnswered(200, block(3, 1, "SF1")));
		assertEquals(List.of("failed 创建订单失败"), orderAnswered(200, block(292, 0, CB)));
	}

	@Test
	public void unreadableOrMissingAnswerFailsWithEmptyMessage() throws Exception {
		TestDevice.prepare(500);
		// 40 zero bytes leave 24 bytes of cipher text after the IV, which is not a whole number of
		// AES blocks; each bad answer fails with an empty message.
		assertEquals(List.of("failed "), orderAnswered(200, new byte[40]));
		byte[] notPacket = Crypto.encode("not a packet".getBytes(), 7, KeyProvider.getPayloadKey());
		assertEquals(List.of("failed "), orderAnswered(200, notPacket));
		assertEquals(List.of("failed "), orderAnswered(500, "down".getBytes()));
	}
}
