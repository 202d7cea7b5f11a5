package com.telvenia.radionapoli24;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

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
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/station/www/media/clip.mp3")),
				conn.getInputStream().readAllBytes());
		proxy.stop();
	}
}
