/*
 * Both tests drive a StreamProxy over real local sockets, calling init and start before any
 * request and stop at the end. Each puts the upstream URL whole into the request path after the
 * proxy's address. One test compares a relayed clip with its file on disk; the other checks that
 * the proxy drops an endless upstream stream once the player hangs up.
 */
package com.telvenia.radionapoli24;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamProxyTest {
	@Test
	public void relaysStatusTypeAndWholeBody() throws Exception {
		Host.station();
		StreamProxy proxy = new StreamProxy();
		proxy.init();
		proxy.start();
		HttpURLConnection conn = (HttpURLConnection) new URL(String.format("http://127.0.0.1:%d/%s",
				proxy.getPort(), "http://127.0.0.1/media/clip.mp3")).openConnection();
		assertEquals(200, conn.getResponseCode());
		assertEquals("audio/mpeg", conn.getContentType());
		// The path is relative, so the test must run from the project root, the same directory the
		// station server reads its files from.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/station/www/media/clip.mp3")),
				conn.getInputStream().readAllBytes());
		proxy.stop();
	}

	@Test
	public void closesTheStreamItReadsWhenThePlayerGoesAway() throws Exception {
		// a stream without end, which notes when its listener has gone
		ServerSocket radio = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		CountDownLatch closed = new CountDownLatch(1);
		new Thread(() -> {
			try (Socket s = radio.accept()) {
				OutputStream out = s.getOutputStream();
				out.write("HTTP/1.0 200 OK\r\nContent-Type: audio/mpeg\r\n\r\n".getBytes("ISO-8859-1"));
				while (true) {
					out.write(new byte[4096]);
					Thread.sleep(10);
				}
			} catch (Exception e) {
				// Writes to the player's side fail only once the proxy closes its upstream socket,
				// so the latch falls to zero then.
				closed.countDown();
			}
		}).start();
		StreamProxy proxy = new StreamProxy();
		proxy.init();
		proxy.start();
		Socket player = new Socket("127.0.0.1", proxy.getPort());
		player.getOutputStream().write(("GET /http://127.0.0.1:" + radio.getLocalPort() + "/ HTTP/1.0\r\n\r\n").getBytes("ISO-8859-1"));
		// Waiting for the first relayed bytes makes sure the proxy has opened the upstream
		// connection before the player closes.
		player.getInputStream().read(new byte[4096]);
		player.close();
		// If the upstream socket is not closed within five seconds, await returns false and the
		// test fails.
		assertTrue(closed.await(5, TimeUnit.SECONDS));
		proxy.stop();
		radio.close();
	}
}
