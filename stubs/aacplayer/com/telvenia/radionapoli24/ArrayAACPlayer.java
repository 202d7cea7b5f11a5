// Stand-in for the AAC decoder library (a native decoder no registry serves): no decoding, no sound.
package com.telvenia.radionapoli24;

public class ArrayAACPlayer extends AACPlayer {
	public ArrayAACPlayer(ArrayDecoder decoder, PlayerCallback callback, int audioBufferCapacityMs, int decodeBufferCapacityMs) {
		// Decoder and buffer capacities are ignored, unlike the library.
		super(callback);
	}
}
