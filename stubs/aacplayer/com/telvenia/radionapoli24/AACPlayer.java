// Stand-in for the AAC decoder library (a native decoder no registry serves): no decoding, no sound.
// playAsync reads the stream in a thread and reports to the callback as the library does.
package com.telvenia.radionapoli24;

import java.io.InputStream;
import java.net.URL;

public class AACPlayer {
	private final PlayerCallback callback;
	private volatile boolean stopped;

	public AACPlayer(PlayerCallback callback) {
		this.callback = callback;
	}

	public void playAsync(final String url) {
		new Thread() {
			public void run() {
				long start = 0;
				try {
					InputStream in = new URL(url).openStream();
					byte[] buf = new byte[4096];
					// Unlike the library, playerPCMFeedBuffer is never called here.
					while (!stopped && in.read(buf) > 0) {
						if (start == 0) {
							start = System.currentTimeMillis();
							callback.playerStarted();
						}
					}
					in.close();
				} catch (Throwable t) {
					callback.playerException(t);
				}
				callback.playerStopped(start == 0 ? 0 : (int) (System.currentTimeMillis() - start));
			}
		}.start();
	}

	public void stop() {
		stopped = true;
	}
}
