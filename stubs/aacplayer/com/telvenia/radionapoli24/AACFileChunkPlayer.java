// Stand-in for the AAC decoder library (a native decoder no registry serves): no decoding, no sound.
// Nothing here creates one; ServiceMediaPlayer only stops it when it has one.
package com.telvenia.radionapoli24;

public class AACFileChunkPlayer {
	public void stop() {
	}
}
