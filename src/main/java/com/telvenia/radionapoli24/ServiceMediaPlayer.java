/*
 * Bound service that plays either a live channel or an on-demand media item for remote clients
 * through an IServizio binder. MP3 channels and media use one long-lived MediaPlayer, which is
 * prepared asynchronously and started from onPrepared. AAC channels use an AACPlayer, which
 * reports back through the PlayerCallback methods. The binder methods, player listeners and
 * handlerCallback all share the flags isplayingChannel, isplayingMedia, isPaused, isPrepared and
 * streamType, and getStatus derives its code from them. Player events are posted as Messages to
 * handlerCallback, which broadcasts state to registered clients and switches back to the channel
 * when media completes.
 */
package com.telvenia.radionapoli24;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import java.io.IOException;

public class ServiceMediaPlayer extends Service implements
		MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnBufferingUpdateListener, PlayerCallback {

	static String LOG_TAG = ServiceMediaPlayer.class.getName();
	MediaPlayer mediaplayer;
	StreamProxy proxy;
	/**
	 * Count returned by the latest beginBroadcast; it is only valid until finishBroadcast in
	 * handlerCallback.
	 */
	int callbacks;
	/**
	 * Last channel URL; startAAC, resumeAudioChannel and the return to the channel after media
	 * completes all reuse it.
	 */
	String urlChannel;
	String urlMedia;
	private AACPlayer aacPlayer;
	private AACFileChunkPlayer aacFileChunkPlayer;
	/**
	 * Set by onPrepared or playerStarted and cleared by stop or playerStopped; play, pause, seekTo
	 * and getPosition act only while it is true.
	 */
	private boolean isPrepared = false;
	private boolean mediaPlayerHasStarted = false;
	private boolean isPaused = false;
	private boolean isplayingMedia;
	private boolean isplayingChannel;
	/**
	 * Set only by playAudioChannel and compared against "aac" and "mp3" to choose the player path.
	 */
	String streamType;

	final RemoteCallbackList<IRemoteServiceCallback> mCallbacks = new RemoteCallbackList<IRemoteServiceCallback>();

	@Override
	public void onCreate() {
		super.onCreate();
		// The MediaPlayer is reset, not recreated, for each new URL, so these listeners are
		// registered once for the service's life.
		mediaplayer = new MediaPlayer();
		mediaplayer.setOnPreparedListener(this);
		mediaplayer.setOnCompletionListener(this);
		mediaplayer.setOnBufferingUpdateListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopAAC();
		if (proxy != null)
			proxy.stop();
		mediaplayer.release();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new IServizio.Stub() {

			public void stopAudio() throws RemoteException {
				if (isplayingMedia) {
					stop();
				} else {
					// A channel is stopped through the AAC player only when streamType is aac;
					// otherwise, as for media, the MediaPlayer is stopped.
					if (streamType.compareTo("aac") == 0) {
						stopAAC();
					} else {
						stop();
					}
				}
			}

			public void pauseAudio() throws RemoteException {
				if (isplayingMedia) {
					pause();
				} else {
					// For AAC, pause fully stops the player, so resumePlay starts a new one via
					// startAAC rather than resuming.
					if (streamType.compareTo("aac") == 0) {
						stopAAC();
					} else {
						pause();
					}
				}
			}

			public void setVolume(float L, float R) throws RemoteException {
				mediaplayer.setVolume(L, R);
			}

			public float getVolume() throws RemoteException {
				return 0;
			}

			public int getDuration() throws RemoteException {
				return mediaplayer.getDuration();
			}

			public boolean isPlaying() throws RemoteException {
				return ServiceMediaPlayer.this.isPlaying();
			}

			// Branches are checked in order: paused, then not prepared, then playing or prepared,
			// and the first match wins. A paused channel returns 3 even with isPrepared true. An
			// AAC channel before playerStarted returns 29. With no flags set, the result is 0.
			public int getStatus() throws RemoteException {
				if (isPaused) {
					if (isplayingChannel) {
						return 3;
					} else {
						if (isplayingMedia) {
							return 6;
						}
					}
				}

				if (!isPrepared) {
					if (isplayingChannel && streamType.compareTo("aac") == 0) {
						return 29;
					} else {
						if (isplayingChannel && streamType.compareTo("mp3") == 0) {
							return 2;
						}
						if (isplayingMedia) {
							return 5;
						}
					}
				}

				if (mediaplayer.isPlaying() || isPrepared) {
					if (isplayingChannel && streamType.compareTo("aac") == 0) {
						return 19;
					} else {
						if (isplayingChannel && streamType.compareTo("mp3") == 0) {
							return 1;
						}
						if (isplayingMedia) {
							return 4;
						}
					}
				}

				return 0;
			}

			public int getPlayType() throws RemoteException {
				if (isplayingChannel)
					return 1;
				if (isplayingMedia)
					return 2;
				return 0;
			}

			public int getCurrentPosition() throws RemoteException {

				return getPosition();
			}

			public void resumePlay() throws RemoteException {

				// For MP3 or media, play only succeeds while isPrepared is still true; after a
				// stop it just logs.
				if (isplayingMedia) {
					play();
				} else {
					if (streamType.compareTo("aac") == 0) {
						startAAC(4);
					} else {
						play();
					}
				}
			}

			public void resumeAudioChannel() throws RemoteException {
				try {
					isplayingChannel = true;
					isplayingMedia = false;
					if (streamType.compareTo("aac") == 0) {
						// stop resets the MediaPlayer first so media cannot keep playing under the
						// restarted AAC stream.
						stop();
						startAAC(4);
					} else {
						prepareThenPlay(urlChannel, true);
					}
					isPaused = false;
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(LOG_TAG, e.getMessage().toString());
				}
			}

			public void registerCallback(IRemoteServiceCallback cb)
					throws RemoteException {
				if (cb != null)
					mCallbacks.register(cb);
			}

			public void unregisterCallback(IRemoteServiceCallback cb)
					throws RemoteException {
				if (cb != null)
					mCallbacks.unregister(cb);
			}

			public void seekToPosition(int pos) throws RemoteException {
				Log.d("Seek", "" + pos);
				seekTo(pos);
			}

			public void playAudioChannel(String url, String sType)
					throws RemoteException {
				try {
					// URL and type are stored before branching because startAAC reads urlChannel,
					// and later status checks read streamType.
					urlChannel = url;
					streamType = sType;
					isplayingChannel = true;
					isplayingMedia = false;
					if (streamType.compareTo("aac") == 0) {
						startAAC(4);
						Log.d("AAC", url);
					} else {
						prepareThenPlay(url, true);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(LOG_TAG, e.getMessage().toString());
				}
			}

			public void playAudioMedia(String url) throws RemoteException {
				try {
					urlMedia = url;
					// An AAC channel plays outside the MediaPlayer, and prepareThenPlay only stops
					// the MediaPlayer, so the AAC player is stopped here.
					if (streamType.compareTo("aac") == 0 && isplayingChannel) {
						stopAAC();
					}
					isplayingChannel = false;
					isplayingMedia = true;
					prepareThenPlay(url, true);
				} catch (Exception e) {
					e.printStackTrace();
					Log.d(LOG_TAG, e.getMessage().toString());
				}
			}
		};
	}

	private void prepareThenPlay(String url, boolean stream)
			throws IllegalArgumentException, IllegalStateException, IOException {
		// Resets current playback and clears isPrepared, so status reads as preparing until
		// onPrepared runs.
		stop();
		Log.d(LOG_TAG, "listening to " + url + " stream=" + stream);
		String playUrl = url;
		int sdkVersion = 0;
		try {
			// Build.VERSION.SDK is a string; if it fails to parse, sdkVersion stays 0, which takes
			// the proxy branch below.
			sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		} catch (NumberFormatException ignored) {
		}

		if (stream && sdkVersion < 90) {
			if (proxy == null) {
				proxy = new StreamProxy();
				proxy.init();
				proxy.start();
			}

			playUrl = String.format("http://127.0.0.1:%d/%s", proxy.getPort(),
					url);
		}
		// Shares the service lock with stop, play and onPrepared, so a reset cannot interleave
		// with them.
		synchronized (this) {
			Log.d(LOG_TAG, "reset: " + playUrl);
			mediaplayer.reset();
			mediaplayer.setDataSource(playUrl);
			mediaplayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			Log.d(LOG_TAG, "Preparing: " + playUrl);
			mediaplayer.prepareAsync();
			Log.d(LOG_TAG, "Waiting for prepare");
		}
	}

	private synchronized boolean isPlaying() {

		// Requires isPrepared, so a player that is still preparing or has been reset counts as not
		// playing.
		return isPrepared && mediaplayer.isPlaying();
	}

	protected synchronized void pause() {
		Log.d(LOG_TAG, "pause");
		if (isPrepared) {
			mediaplayer.pause();
			isPaused = true;
		}
	}

	/**
	 * The condition below is false only when the player is prepared, not paused and not playing
	 * (for example after media completes), in which case nothing is reset.
	 */
	private synchronized void stop() {
		Log.d(LOG_TAG, "stop");
		// playing, paused or still preparing: reset also cancels a prepare
		if (isPlaying() || isPaused || !isPrepared) {
			isPrepared = false;
			isPaused = false;
			if (proxy != null) {
				proxy.stop();
				// Dropping the proxy makes the next streaming prepareThenPlay create and start a
				// fresh one.
				proxy = null;
			}
			mediaplayer.reset();
		}
	}

	private boolean isPlaylist(String url) {
		// Plain substring test, so m3u or pls anywhere in the URL matches, including the host or
		// query.
		return url.indexOf("m3u") > -1 || url.indexOf("pls") > -1;
	}

	private synchronized void play() {
		if (!isPrepared) {
			Log.e(LOG_TAG, "play - not prepared");
			return;
		}
		mediaplayer.start();
		mediaPlayerHasStarted = true;
		isPaused = false;
	}

	private synchronized void seekTo(int pos) {
		if (isPrepared) {
			mediaplayer.seekTo(pos);
		}
	}

	private synchronized int getPosition() {

		// Returns 0 instead of querying an unprepared or reset player.
		return isPrepared ? mediaplayer.getCurrentPosition() : 0;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.d(LOG_TAG, "Prepared");
		synchronized (this) {
			if (mediaplayer != null) {
				isPrepared = true;
			}
		}
		Message msg = new Message();
		// Posted rather than broadcast directly, so client callbacks run on the handler's thread;
		// obj 0 selects the started branch there.
		msg.what = 20;
		msg.obj = 0;
		handlerCallback.sendMessage(msg);
		play();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Only media completion matters; obj 5 tells handlerCallback to announce the end and
		// return to the channel.
		if (isplayingMedia) {
			Message msg = new Message();
			msg.what = 20;
			msg.obj = 5;
			handlerCallback.sendMessage(msg);
		}
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (isplayingMedia) {
			Message msg = new Message();
			msg.what = 22;
			msg.obj = percent;
			handlerCallback.sendMessage(msg);
		}
	}

	/** AAC stuff **/

	private void startAAC(int decoder) {
		// The previous AAC player is stopped first so only one streams at a time; the new one
		// plays urlChannel asynchronously and reports to this service.
		stopAAC();
		isplayingChannel = true;
		isplayingMedia = false;
		aacPlayer = new ArrayAACPlayer(ArrayDecoder.create(decoder), this, 1500,
				700);
		aacPlayer.playAsync(urlChannel);
	}

	private void stopAAC() {
		// Each reference is nulled after stopping, so repeated calls do nothing.
		if (aacFileChunkPlayer != null) {
			aacFileChunkPlayer.stop();
			aacFileChunkPlayer = null;
		}
		if (aacPlayer != null) {
			aacPlayer.stop();
			aacPlayer = null;
		}
	}

	@Override
	public void playerStarted() {
		// AAC counterpart of onPrepared: it marks the player prepared and posts the same message,
		// but starts nothing because the AAC player is already playing.
		isPrepared = true;

		Message msg = new Message();
		msg.what = 20;
		msg.obj = 0;
		handlerCallback.sendMessage(msg);
	}

	@Override
	public void playerPCMFeedBuffer(boolean isPlaying,
			int audioBufferSizeMs, int audioBufferCapacityMs) {
	}

	@Override
	public void playerStopped(int perf) {
		isPrepared = false;
	}

	@Override
	public void playerException(Throwable t) {
	}

	/** callback **/

	Handler handlerCallback = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Every branch below iterates inside this single beginBroadcast and finishBroadcast
			// pair.
			callbacks = mCallbacks.beginBroadcast();

			// The codes sent match getStatus for a playing state: 19 for an AAC channel, 1 for an
			// MP3 channel, 4 for media.
			if (msg.what == 20 && (Integer) msg.obj != 5) {

				for (int i = 0; i < callbacks; i++) {
					try {
						if (isplayingChannel) {
							if (streamType.compareTo("aac") == 0) {
								mCallbacks.getBroadcastItem(i)
										.stateChanged(19);
							} else {
								mCallbacks.getBroadcastItem(i).stateChanged(1);
							}
						}
						if (isplayingMedia) {
							mCallbacks.getBroadcastItem(i).stateChanged(4);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
						Log.d(LOG_TAG, "" + e.getMessage());
					}
				}
			}

			// After announcing 5, playback returns to the stored channel using the same AAC or
			// MediaPlayer choice as resumeAudioChannel.
			if (msg.what == 20 && (Integer) msg.obj == 5) {

				for (int i = 0; i < callbacks; i++) {
					try {

						mCallbacks.getBroadcastItem(i).stateChanged(5);
					} catch (RemoteException e) {
						e.printStackTrace();
						Log.d(LOG_TAG, "" + e.getMessage());
					}
				}
				isplayingMedia=false;
				try {
					if (streamType.compareTo("aac") == 0)
						startAAC(4);
					else
						prepareThenPlay(urlChannel,true);
					isplayingChannel=true;
				} catch (IOException e) {
					e.printStackTrace();
					Log.d(LOG_TAG, e.getMessage().toString());
				}
				isPaused=false;
				isplayingChannel=true;
			}

            if (msg.what == 22) {
                int progress = (Integer) msg.obj;
                for (int i = 0; i < callbacks; i++) {
                    try {
                        // isplayingMedia is checked again because a channel may have started since
                        // the message was posted.
                        if (isplayingMedia) {
                            mCallbacks.getBroadcastItem(i).bufferUpdate(progress);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                        Log.d(LOG_TAG, "" + e.getMessage());
                    }
                }
            }
			// beginBroadcast and finishBroadcast must be paired, or the next beginBroadcast fails.
			mCallbacks.finishBroadcast();
		}
	};

}
