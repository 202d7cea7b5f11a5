package com.telvenia.radionapoli24;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
	static final String RADIO = "http://127.0.0.1/radio";

	@Test
	public void mp3ThroughProxyAndAacThroughPlayer() throws Exception {
		IServizio s = Host.service();
		s.playAudioChannel(RADIO, "mp3");
		Host.until(() -> s.getStatus() == 1);
		assertEquals(1, s.getStatus());
		assertEquals(DataSource.toDataSource("http://127.0.0.1:" + Host.player.proxy.getPort() + "/" + RADIO),
				shadowOf(Host.player.mediaplayer).getDataSource());
		s.pauseAudio();
		assertEquals(3, s.getStatus());
		s.resumePlay();
		assertEquals(1, s.getStatus());
		s.stopAudio();
		assertEquals(2, s.getStatus());

		s.playAudioChannel(RADIO, "aac");
		Host.until(() -> s.getStatus() == 19);
		assertEquals(19, s.getStatus());
		s.stopAudio();
		Host.until(() -> s.getStatus() == 29);
		assertEquals(29, s.getStatus());
	}
}
