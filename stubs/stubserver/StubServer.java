/*
 * Stand-in for every server that the code names, none of which this project has: the game's
 * account server (createOrder), the install counter, the resource host (files under stubs/www)
 * and the channel's order server. stubs/hosts points their names at 127.0.0.1, where this listens
 * on port 80. Every answer is computed from the request.
 */
package stubserver;

import com.belsanex.cn.ganga.base.SFConst;
import com.belsanex.cn.ganga.protocol.BaseMessage;
import com.belsanex.cn.ganga.protocol.MessageBuilder;
import com.belsanex.cn.ganga.protocol.MessageDecoder;
import com.belsanex.cn.ganga.protocol.Packet;
import com.belsanex.cn.ganga.protocol.PacketCodec;
import com.belsanex.cn.ganga.util.ByteReader;
import com.belsanex.cn.ganga.util.Crypto;
import com.belsanex.cn.ganga.util.KeyProvider;
import com.belsanex.cn.ganga.util.PacketWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
	public static final File ROOT = new File("stubs/www");
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");
	private static final AtomicInteger orderSeq = new AtomicInteger();
	private static final Map<String, Integer> installs = new HashMap<String, Integer>();
	private static HttpServer server;

	/** Starts the server once; later calls return the running one. */
	public static synchronized HttpServer start() throws IOException {
		if (server == null) {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
			server.setExecutor(Executors.newCachedThreadPool());
			server.createContext("/account/createOrder", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					createOrder(ex);
				}
			});
			server.createContext("/index.php/Install/count/device_id/", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					countInstall(ex);
				}
			});
			server.createContext(URI.create(SFConst.ORDER_URL).getPath(), new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					channelOrder(ex);
				}
			});
			server.createContext("/", new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					file(ex);
				}
			});
			server.start();
		}
		return server;
	}

	private static void answer(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** The game's order form: a new order id made from it, or 400 without user_name or pay_fee. */
	static void createOrder(HttpExchange ex) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		String user = form.get("user_name"), fee = form.get("pay_fee");
		if (user == null || user.isEmpty() || fee == null || fee.isEmpty()) {
			answer(ex, 400, "user_name and pay_fee are needed".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String orderId = form.get("server_id") + "_" + user + "_" + fee + "_" + form.get("recharge_type") + "_"
				+ System.currentTimeMillis() + orderSeq.incrementAndGet();
		answer(ex, 200, orderId.getBytes(StandardCharsets.UTF_8));
	}

	/** Counts installs per device id and answers the count. */
	static void countInstall(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String device = path.substring(path.lastIndexOf('/') + 1);
		int count;
		synchronized (installs) {
			count = installs.containsKey(device) ? installs.get(device) + 1 : 1;
			installs.put(device, count);
		}
		answer(ex, 200, String.valueOf(count).getBytes(StandardCharsets.UTF_8));
	}

	/** A file under ROOT, whole or the one range asked for; 404 when there is none. */
	static void file(HttpExchange ex) throws IOException {
		File f = new File(ROOT, ex.getRequestURI().getPath());
		if (!f.isFile()) {
			answer(ex, 404, new byte[0]);
			return;
		}
		RandomAccessFile in = new RandomAccessFile(f, "r");
		try {
			long size = in.length(), start = 0, end = size - 1;
			String range = ex.getRequestHeaders().getFirst("Range");
			Matcher m = range == null ? null : RANGE.matcher(range);
			boolean ranged = m != null && m.matches();
			if (ranged) {
				start = Long.parseLong(m.group(1));
				if (!m.group(2).isEmpty())
					end = Math.min(end, Long.parseLong(m.group(2)));
				ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
			}
			byte[] body = new byte[(int) Math.max(0, end - start + 1)];
			in.seek(start);
			in.readFully(body);
			answer(ex, ranged ? 206 : 200, body);
		} finally {
			in.close();
		}
	}

	/** What the server reads of an order request (tag 3): its callback URL. */
	static class Order extends BaseMessage {
		String callBackUrl;

		Order(String callBackUrl) {
			super(3);
			this.callBackUrl = callBackUrl;
		}
	}

	/** A block of the answer: a status, then a string. */
	static BaseMessage block(int tag, final int status, final String text) {
		return new BaseMessage(tag) {
			@Override
			public void write(PacketWriter out) {
				out.writeInt(status);
				out.writeString(text, 2);
			}
		};
	}

	/**
	 * The channel's order endpoint: a signed, encrypted order gets status 0 with a new order id and
	 * the callback URL it gave; anything it cannot read gets status 1.
	 */
	public static void channelOrder(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		MessageBuilder reply = new MessageBuilder();
		try {
			if (!Crypto.sign(body, KeyProvider.getRequestKey()).equals(ex.getRequestHeaders().getFirst("X-Sign")))
				throw new IOException("bad signature");
			PacketCodec codec = new PacketCodec();
			codec.register(3, new MessageDecoder() {
				public BaseMessage decode(byte[] buf, int pos, int len) {
					ByteReader r = new ByteReader(buf, pos, len);
					r.readString(-1, 2); // product code
					r.readString(-1, 2); // product name
					r.readInt(); // price
					r.readString(-1, 2); // item name
					r.readInt(); // count
					r.readString(-1, 2); // callback info
					return new Order(r.readString(-1, 2));
				}
			});
			Packet packet = codec.decode(Crypto.decode(body, 7));
			Order order = (Order) packet.get(3);
			reply.add(block(3, 0, "SF" + System.currentTimeMillis() + orderSeq.incrementAndGet()));
			reply.add(block(292, 0, order.callBackUrl));
		} catch (Exception e) {
			reply = new MessageBuilder();
			reply.add(block(3, 1, ""));
		}
		try {
			answer(ex, 200, Crypto.encode(reply.build(), 7, KeyProvider.getPayloadKey()));
		} catch (Exception e) {
			answer(ex, 500, new byte[0]);
		}
	}
}
