// Stand-in for the AAC decoder library (a native decoder no registry serves): no decoding, no sound.
package com.telvenia.radionapoli24;

public interface PlayerCallback {
	void playerStarted();

	void playerPCMFeedBuffer(boolean isPlaying, int audioBufferSizeMs, int audioBufferCapacityMs);

	void playerStopped(int perf);

	void playerException(Throwable t);
}
