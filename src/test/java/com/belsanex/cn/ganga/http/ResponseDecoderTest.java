/*
 * Serves one 12,000-byte text from a local server on a free port, encoded as the request's query
 * names. The test checks that ResponseDecoder, driven directly without HttpExecutor, writes the
 * same bytes to its sink for plain, gzip and deflate bodies, and that it throws IOException for
 * br.
 */
package com.belsanex.cn.ganga.http;

import static org.junit.Assert.assertArrayEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ResponseDecoderTest {
	/**
	 * 40 characters repeated 300 times: 12,000 bytes.
	 */
	private final byte[] text = "a body longer than one 4096-byte buffer ".repeat(300).getBytes(StandardCharsets.UTF_8);
	private HttpServer server;

	@Before
	public void serve() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// The query names the Content-Encoding to answer with.
		server.createContext("/", ex -> {
			String enc = ex.getRequestURI().getQuery();
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			// DeflaterOutputStream writes the zlib format, which InflaterInputStream reads back.
			OutputStream o = "gzip".equals(enc) ? new GZIPOutputStream(b) : "deflate".equals(enc) ? new DeflaterOutputStream(b) : b;
			o.write(text);
			o.close();
			// A plain body is sent with no Content-Encoding header at all.
			if (enc != null)
				ex.getResponseHeaders().set("Content-Encoding", enc);
			ex.sendResponseHeaders(200, b.size());
			ex.getResponseBody().write(b.toByteArray());
			ex.close();
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private byte[] read(String enc) throws Exception {
		URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/" + (enc == null ? "" : "?" + enc));
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ResponseDecoder decoder = new ResponseDecoder(out, false);
		// Listener and key are null, because only configure and readResponse run here.
		decoder.configure(conn, new HttpRequest(url.toString(), out, null, null), url);
		try {
			decoder.readResponse(conn);
		} finally {
			conn.disconnect();
		}
		return out.toByteArray();
	}

	@Test
	public void copiesPlainGzipAndDeflateBodies() throws Exception {
		assertArrayEquals(text, read(null));
		assertArrayEquals(text, read("gzip"));
		assertArrayEquals(text, read("deflate"));
	}

	@Test(expected = IOException.class)
	public void refusesBrotli() throws Exception {
		// The body is plain text, but its br header must still make the decoder throw.
		read("br");
	}
}
