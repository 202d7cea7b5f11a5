/*
 * Plays a video from a URL given in the launching intent while the audio of the bound
 * ServiceMediaPlayer is stopped. onCreate reads the extras, sets up the VideoView, then starts a
 * thread whose run binds the service. The service field is shared by the prepared listener, the
 * connection callbacks and onDestroy, so audio is stopped by whichever of video preparation and
 * service connection comes second. onDestroy stops the video, hands audio back to the service and
 * unbinds.
 */
package com.telvenia.radionapoli24;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

public class ActMedia_playerVideo extends Activity implements Runnable{
 
	private VideoView videoview;
    /**
     * Only a default; onCreate always replaces it with the URL from the extras.
     */
    String urlMedia = "http://download.blender.org/peach/bigbuckbunny_movies/BigBuckBunny_320x180.mp4";
    
    String pkg, mediaType, mediaName;
    
    Intent intent;
    
    Bundle b;
    
    private final static String TAG="LOGGGGGG";
	
 
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_media_player_video);
        
        intent = getIntent();
        pkg = getPackageName(); 
		b = getIntent().getExtras();
		
		
        
        // Keys are prefixed with the package name and must all be present, since get returns null
        // for a missing key and toString would then throw.
        urlMedia = b.get(pkg + ".urlListMedia").toString();
        mediaType = b.get(pkg + ".mediaType").toString();
        mediaName = b.get(pkg + ".mediaName").toString();
        
        videoview = (VideoView) findViewById(R.id.videoview);
        MediaController mediaController = new MediaController(ActMedia_playerVideo.this);
        
        videoview.setMediaController(mediaController);
        // The controller bar stays visible for 3000 ms, then hides until touched.
        mediaController.show(3000);
        videoview.setVideoPath(urlMedia);

        // ferma l'audio del servizio e avvia il video quando e' pronto
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // If binding has not finished yet, service is still null; onServiceConnected then
            // stops the audio because the video is already playing.
            public void onPrepared(MediaPlayer mp) {
                try {
					if (service != null)
						service.stopAudio();
			        videoview.start();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
            }
        });       
       
		// Binding runs on a separate thread, so onCreate returns without waiting for the service.
		Thread t = new Thread(this);
		t.start();          
	}

	public void run(){
		
        // onDestroy passes this same object to unbindService.
        connection = new ServizioConnection();
        Intent i = new Intent();
        
        // Explicit component: the service class is named inside this application's package.
        i.setClassName("com.telvenia.radionapoli24",
                       ServiceMediaPlayer.class.getName());
        bindService(i, connection, Context.BIND_AUTO_CREATE);
        
		}
	
	IServizio service;
    ServizioConnection connection;
	class ServizioConnection implements ServiceConnection  {
		
        public void onServiceConnected(ComponentName className, IBinder boundService) {
                                // Wraps the raw binder in an IServizio proxy used for all later
                                // remote calls.
                                service = IServizio.Stub.asInterface(boundService);
                                Log.d(TAG, "onServiceConnected() connected");
                                try {
                                        service.registerCallback(mCallback);
                                        // the video was ready first: its channel stops now
                                        if (videoview.isPlaying())
                                                service.stopAudio();
                                } catch (RemoteException e) {
                                        e.printStackTrace();
                                }
                        }


        /**
         * Clearing service makes onPrepared and onDestroy skip their remote calls.
         */
        public void onServiceDisconnected(ComponentName className) {
                                service = null;
                                Log.d(TAG, "onServiceDisconnected() disconnected");
                        }
		};
	
	/**
	 * Every method has an empty body, so service notifications are received and no action is
	 * taken.
	 */
	private IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {
        
        public void bufferUpdate(int progress) throws RemoteException {

        }


		public void prepared() throws RemoteException {
                }


        public void stateChanged(int value) throws RemoteException {

        	
        }
	};
	
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		videoview.stopPlayback();
		  
			try {
				// unregisterCallback comes before resumeAudioChannel, and both come before
				// unbindService, because the remote calls need the live binding.
				if (service != null) {
					service.unregisterCallback(mCallback);
					service.resumeAudioChannel();
				}
				unbindService(connection);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		
	}
	
	
}
