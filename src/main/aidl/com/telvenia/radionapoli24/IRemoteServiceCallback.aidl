package com.telvenia.radionapoli24;

interface IRemoteServiceCallback {
	void stateChanged(int value);
	void prepared();
	void bufferUpdate(int progress);
}
