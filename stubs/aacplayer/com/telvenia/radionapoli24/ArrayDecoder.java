// Stand-in for the AAC decoder library (a native decoder no registry serves): no decoding, no sound.
package com.telvenia.radionapoli24;

public class ArrayDecoder {
	public static ArrayDecoder create(int decoder) {
		return new ArrayDecoder();
	}
}
