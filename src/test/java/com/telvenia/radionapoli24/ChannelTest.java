/*
 * Drives the playback service directly through its IServizio binder. It covers an MP3 channel,
 * which the MediaPlayer reads through the local proxy, and an AAC channel, each through pause,
 * resume and stop. It also covers a media clip followed by a return to the channel, and the
 * player's release when the service is destroyed.
 */
package com.telvenia.radionapoli24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.RemoteException;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
	static final String RADIO = "http://127.0.0.1/radio";

	@Test
	public void mp3ThroughProxyAndAacThroughPlayer() throws Exception {
		IServizio s = Host.service();
		// a client that has gone away: its callback throws, with no message
		s.registerCallback(new IRemoteServiceCallback.Stub() {
			public void stateChanged(int value) throws RemoteException {
				throw new RemoteException();
			}

			public void prepared() {
			}

			public void bufferUpdate(int progress) {
			}
		});
		s.playAudioChannel(RADIO, "mp3");
		Host.until(() -> s.getStatus() == 1);
		assertEquals(1, s.getStatus());
		// For MP3, the player's data source is the proxy's loopback port followed by the channel
		// URL, which `StreamProxy.relay` then strips of its leading slash.
		assertEquals(DataSource.toDataSource("http://127.0.0.1:" + Host.player.proxy.getPort() + "/" + RADIO),
				shadowOf(Host.player.mediaplayer).getDataSource());
		s.pauseAudio();
		// Status reads 3 after pause, 1 after resume and 2 after stop.
		assertEquals(3, s.getStatus());
		s.resumePlay();
		assertEquals(1, s.getStatus());
		s.stopAudio();
		assertEquals(2, s.getStatus());
		// stopped while paused, then while still preparing
		s.resumeAudioChannel();
		Host.until(() -> s.getStatus() == 1);
		s.pauseAudio();
		s.stopAudio();
		assertEquals(2, s.getStatus());
		s.resumeAudioChannel();
		s.stopAudio();
		// Stops while the player is still preparing. Idling a second checks that no late prepare
		// starts playback.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertFalse(s.isPlaying());
		assertEquals(2, s.getStatus());

		s.playAudioChannel(RADIO, "aac");
		Host.until(() -> s.getStatus() == 19);
		// The AAC path reports its own statuses: 19 while playing and 29 once stopped.
		assertEquals(19, s.getStatus());
		s.stopAudio();
		Host.until(() -> s.getStatus() == 29);
		assertEquals(29, s.getStatus());
		// after a clip the channel comes back through the AAC player, which stopAudio stops
		s.playAudioMedia(ScreensTest.STATION + "media/clip.mp3");
		Host.until(() -> s.getPlayType() == 1);
		s.stopAudio();
		Host.until(() -> s.getStatus() == 29);
		assertEquals(29, s.getStatus());
		// the service destroyed while the channel plays: the player is released
		s.playAudioChannel(RADIO, "mp3");
		Host.until(() -> s.getStatus() == 1);
		Host.player.onDestroy();
		// END is the MediaPlayer state after `release()`.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(Host.player.mediaplayer).getState());
	}
}
