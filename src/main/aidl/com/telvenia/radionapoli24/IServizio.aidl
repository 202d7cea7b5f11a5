package com.telvenia.radionapoli24;

import com.telvenia.radionapoli24.IRemoteServiceCallback;

interface IServizio {
	void stopAudio();
	void pauseAudio();
	void setVolume(float L, float R);
	float getVolume();
	int getDuration();
	boolean isPlaying();
	int getStatus();
	int getPlayType();
	int getCurrentPosition();
	void resumePlay();
	void resumeAudioChannel();
	void registerCallback(IRemoteServiceCallback cb);
	void unregisterCallback(IRemoteServiceCallback cb);
	void seekToPosition(int pos);
	void playAudioChannel(String url, String sType);
	void playAudioMedia(String url);
}
