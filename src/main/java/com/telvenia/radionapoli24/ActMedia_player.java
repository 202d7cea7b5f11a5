/*
 * Plays an audio stream through a bound playback service and mirrors its state in a play/pause
 * button, a position bar, elapsed and remaining time labels, and a volume bar. onCreate reads the
 * stream address, title and background image from the intent, then starts a thread that binds the
 * service. When the connection arrives, the activity registers a callback and handlerStart
 * requests playback. Callback state 4 starts a thread that polls the position once per second and
 * posts it to handlerProgress. State 5 closes the activity, and buffer updates set the bar's
 * secondary progress. The fields total and CurrentPosition, in seconds, are shared by the poller,
 * the handler and the seek listener.
 */
package com.telvenia.radionapoli24;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

public class ActMedia_player extends Activity implements View.OnClickListener,Runnable
{
	/**
	 * Formats a count of seconds as m:ss-style text, adding hours only from one hour up. For 3725:
	 * seconds 5 becomes "05", minutes 125/60 = 2 becomes "02", hours become "01", giving
	 * "01:02:05". For 75 the result is "01:15".
	 */
	public String getTime(int time)
	{
    	String seconds=Integer.toString(time%60);
    	
    	String minutes=Integer.toString((time%3600)/60);
    	String hours=Integer.toString(time/3600);
    	int pad=2;
    	
    	// Each pass adds at most one leading zero, so single-digit parts end up two characters
    	// long.
    	for(int i=0;i<pad;i++)
    	{
    		if(seconds.length()<pad)
    			seconds="0"+seconds;
    		if(minutes.length()<pad)
    			minutes="0"+minutes;
    		if(hours.length()<pad)
    			hours="0"+hours;
    	}
    	
    	
    	return (time<3600 ? "" : hours+":")+minutes+":"+seconds;
	}
	final static private String TAG = "LOGGGGGG";
	
	/**
	 * Created in run() before binding; onDestroy unbinds with it.
	 */
	ServizioConnection connection  ;
	IServizio service;
	AudioManager audioManager;
	SeekBar volume;
	ProgressDialog progressDialog ;
	
	SeekBar progressBar;
	SurfaceView surfaceView;
	SurfaceHolder surfaceHolder;
	MediaPlayer mediaPlayer;
	
	Intent intent;
	Bundle b;
	ImageView bgImage;
	
	ImageButton btnControl;
	String pkg,urlMedia,mediaName,imageName,mediaType;
	
	TextView timeLeft,timeRemaining;
	

	/**
	 * Holds the position-polling thread started on state 4; onCreate's local t is a different
	 * thread.
	 */
	Thread t;
	public ActMedia_player() 
	{
		super();
	}
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		progressDialog.dismiss();
		try 
		{
			if (service != null)
				service.unregisterCallback(mCallback);
		} catch (RemoteException e) 
		{
			e.printStackTrace();
		}
		unbindService(connection);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_media_player);
		progressDialog = ProgressDialog.show(ActMedia_player.this, "", "Configurazione in corso...", true);
		intent=getIntent();
		pkg=getPackageName();
    	b=getIntent().getExtras();
    	bgImage=(ImageView)findViewById(R.id.bgCanale2);
    	
    	
    	// All four extras are required and read with toString(), so a missing key throws during
    	// onCreate.
    	urlMedia=b.get(pkg+".urlListMedia").toString();
    	mediaType=b.get(pkg+".mediaType").toString();
    	
    	mediaName=b.get(pkg+".mediaName").toString();
    	imageName=b.get(pkg+".imageName").toString();
    	
    	// The background image is fetched while onCreate is still running, before the layout's
    	// other views are set up.
    	Bitmap bg=Utility.getBitmapFromUrl(imageName,1,getApplicationContext(),false);
		
		bgImage.setImageBitmap(bg);
		
		
		// Runs run(), which binds the service; the connection's callbacks then drive the start of
		// playback.
		Thread t=new Thread(this);
		t.start();
    	
		TextView tvMediaName=(TextView)findViewById(R.id.mediaName);
		tvMediaName.setText(mediaName);
    	
		
		btnControl=(ImageButton)findViewById(R.id.btnControl2);
		btnControl.setOnClickListener(this);
		progressBar=(SeekBar)findViewById(R.id.progressMedia);
		
		timeLeft=(TextView)findViewById(R.id.timeLeft);
		timeRemaining=(TextView)findViewById(R.id.timeRemaining);
		
		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
			}
			public void onStartTrackingTouch(SeekBar seekBar) 
			{
			}
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 
			{
				if (fromUser) 
				{
					try 
						{
							// seeking is limited to the buffered part
							int secondaryPosition=seekBar.getSecondaryProgress();
							int seekPos;
							// With 150 s requested and 100 s buffered, the seek goes to 100 s,
							// which is 100000 ms for the service.
							if(progress>secondaryPosition)		
							{
								seekPos=secondaryPosition;
							}
							else
								seekPos=progress;
							service.seekToPosition(seekPos*1000);
							timeLeft.setText(getTime(seekPos));
							// Remaining time uses total as set from the service's duration; it
							// stays 0 until state 4 has been reported.
							timeRemaining.setText("-"+getTime(total-seekPos));
						} catch (RemoteException e) 
						{
							e.printStackTrace();
						}
		        }
			}
		});
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		volume=(SeekBar)findViewById(R.id.volumeCanale2);
		// The bar's range matches the music stream's volume steps, so a progress value can be
		// passed to the stream unchanged.
		volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		
		volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			public void onStopTrackingTouch(SeekBar seekBar) 
			{
			}

			public void onStartTrackingTouch(SeekBar seekBar) 
			{
			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) 
			{
				// Applies the chosen level with no flags, so no system volume overlay is shown.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
		});
		
	}
	public final int MESSAGE_TOTAL=1;
	public final int MESSAGE_CURRENT=2;
	boolean pausing=false;
	
	@Override
	public void onClick(View v) 
	{
		try 
		{
			// Displays the raw status code before acting on it.
			Utility.show(getApplicationContext(), ""+service.getStatus());
			
		
			// status codes reported by the playback service
			switch(service.getStatus())
			{
			// These codes start playback of urlMedia again and show the loading image until the
			// service reports state 4.
			case 1:
			case 2:
			case 3:
			case 19:
			case 29:
			case 39:
				btnControl.setBackgroundResource(R.drawable.control_loading);
				btnControl.setImageResource(R.drawable.control_loading);
				service.playAudioMedia(urlMedia);
				break;
			// Code 4 is the state in which the callback shows the pause image; pressing the button
			// now pauses and shows the play image.
			case 4:
				btnControl.setBackgroundResource(R.drawable.control_play);
				btnControl.setImageResource(R.drawable.control_play);
				service.pauseAudio();
				break;
			// Code 6 resumes playback; any code not listed leaves both the button and playback
			// unchanged.
			case 6:
				service.resumePlay();
				btnControl.setBackgroundResource(R.drawable.control_pause);
				btnControl.setImageResource(R.drawable.control_pause);
				break;
			default:	
			}
		}
		catch(RemoteException e) 
		{e.printStackTrace();}
	}
	@Override 
	public void run()
	{
		connection = new ServizioConnection();          
		Intent i = new Intent();
		i.setClassName("com.telvenia.radionapoli24", ServiceMediaPlayer.class.getName());
		// The service is addressed by explicit package and class name; BIND_AUTO_CREATE creates it
		// if it is not running.
		bindService(i, connection, Context.BIND_AUTO_CREATE);
	}
	
	
	class ServizioConnection implements ServiceConnection 
    {
        public void onServiceConnected(ComponentName className, IBinder boundService ) 
        {
            service = IServizio.Stub.asInterface(boundService);
            Log.d(TAG, "onServiceConnected() connected");
            try 
            {
                    // The callback is registered before playback is requested, so the first state
                    // change reaches this activity.
                    service.registerCallback(mCallback);
                    // the clip starts once the service is connected
                    handlerStart.sendEmptyMessage(0);
            } catch (RemoteException e) {
                    e.printStackTrace();
            }
        }

        public void onServiceDisconnected(ComponentName className) 
        {
            // Cleared so onDestroy skips unregistering when the service is gone.
            service = null;
            Log.d(TAG, "onServiceDisconnected() disconnected");
        }
    }
	private IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() 
    {
        @Override
        public void stateChanged(int value) throws RemoteException 
        {
        	// The first state report of any value ends the "Configurazione in corso..." dialog.
        	if (progressDialog.isShowing()) 
        	{
	        	  progressDialog.dismiss();
	        }
        	
            if(value==4)
            {
            
                btnControl.setBackgroundResource(R.drawable.control_pause);
        		btnControl.setImageResource(R.drawable.control_pause);
        		// polls the playback position once per second
        		t=new Thread()
        		{
        			@Override
        			public void run()
        			{
        				super.run();
        				try {
        					// Duration arrives in milliseconds and is kept in whole seconds,
        					// matching the bar's units; for 245300 ms, total is 245.
        					total=service.getDuration()/1000;
        					Message msg=new Message();
        					msg.what=MESSAGE_TOTAL;
        					msg.obj=total;
    						handlerProgress.sendMessage(msg);
    					} catch (RemoteException e1) {
    						e1.printStackTrace();
    					}
        				try {
        					// Polling stops when the position reaches total or when the play type
        					// is no longer 2. A RemoteException from that check ends the thread,
        					// while failures inside one step are only logged.
        					while(CurrentPosition<total && service.getPlayType()==2)
        					{
        						try {
        							Thread.sleep(1000);
        							CurrentPosition=service.getCurrentPosition()/1000;
        							Log.d("CURRENT",""+CurrentPosition);
        							Message msg=new Message();
        							msg.what=MESSAGE_CURRENT;
        							msg.obj=CurrentPosition;
        							handlerProgress.sendMessage(msg);
        					    } catch (Exception e) {
        							e.printStackTrace();
        						}
        					}
        				} catch (RemoteException e) 
        				{
        					e.printStackTrace();
        				}
        			}
        		};
        		t.start();
        			
            }
            // State 5 closes the player screen.
            if(value==5)
            {
            	finish();
            }
            
        }
        @Override
        public void prepared() throws RemoteException {
        } 
        @Override
        public void bufferUpdate(int progress) throws RemoteException {
        	Log.d("BUFFER",""+progress);
        	
        	// Converts the buffered percentage to seconds on the bar; with total 200 and 50
        	// percent, secondary progress is 100. Before total is known, this gives 0.
        	int progressBuf=(total*progress)/100;
        	progressBar.setSecondaryProgress(progressBuf);
        }
        
    };
    /**
     * Both values are in seconds; they are written by the polling thread and read by the handlers
     * and the seek listener.
     */
    int CurrentPosition=0;
    int total=0;
	Handler handlerProgress=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// The values are read from the fields rather than from msg.obj.
			if(msg.what==MESSAGE_CURRENT)
			{
				progressBar.setProgress(CurrentPosition);
				timeLeft.setText(getTime(CurrentPosition));
				timeRemaining.setText("-"+getTime(total-CurrentPosition));
			}
			// Sets the bar's range once the duration is known, so positions and buffer values line
			// up with it.
			if(msg.what==MESSAGE_TOTAL)
				progressBar.setMax(total);
		}
	};
	/**
	 * Triggered once per connection; shows the loading image, requests playback of urlMedia and
	 * sets both channel volumes to 1.
	 */
	Handler handlerStart=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			btnControl.setBackgroundResource(R.drawable.control_loading);
			btnControl.setImageResource(R.drawable.control_loading);
			try 
			{
				service.playAudioMedia(urlMedia);
				service.setVolume(1, 1);
			} 
			catch (RemoteException e) 
			{
				e.printStackTrace();
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
	    // Volume keys change the music stream with the system overlay, then sync the on-screen
	    // bar. They return true so the default key handling does not run as well.
	    if(keyCode==KeyEvent.KEYCODE_VOLUME_UP)
	    {
	        // increase the Music stream volume
	        audioManager.adjustStreamVolume(
	                AudioManager.STREAM_MUSIC, 
	                AudioManager.ADJUST_RAISE, 
	                // show the volume overlay dialog
	                AudioManager.FLAG_SHOW_UI);
	        volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	        Utility.show(getApplicationContext(),"VOLUME UP");
	        return true;
	    }
	    else if(keyCode==KeyEvent.KEYCODE_VOLUME_DOWN)
	    {
	        // decrease the Music stream volume
	        audioManager.adjustStreamVolume(
	                AudioManager.STREAM_MUSIC, 
	                AudioManager.ADJUST_LOWER,  
	                // show the volume overlay dialog
	                AudioManager.FLAG_SHOW_UI);
	        volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
	        Utility.show(getApplicationContext(),"VOLUME DOWN");
	        return true;
	    }
	    else
	    {
	        return super.onKeyDown(keyCode, event);
	    }
	}
}
