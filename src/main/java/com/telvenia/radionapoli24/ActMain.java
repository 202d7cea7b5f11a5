/*
 * Builds the main screen: four tabs, a play/stop button tied to a bound playback service, a volume
 * bar for the music stream, and two lists filled from XML feeds. `run()` works on a background
 * thread: it parses the charts feed and then the RSS feed, and posts each result to `handler`,
 * which sets the list adapters on the UI thread. When the service connects, the connection
 * registers `mCallback` and starts the channel. A callback state of 1 or 19 shows the pause icon
 * and restarts `nowPlaying`, which fetches track details every 30 seconds and also reports them
 * through `handler`. `onDestroy` stops the poll, unregisters the callback and unbinds.
 */
package com.telvenia.radionapoli24;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ActMain extends Activity implements View.OnClickListener, Runnable {
	final static private String TAG = "LOGGGGGG";
	/**
	 * Values for `Message.what`. MESSAGE_NOW carries an Object[] of {String[] track values, Bitmap
	 * cover}, and the other two carry an ArrayList of row maps for a SimpleAdapter-style list.
	 */
	static final int MESSAGE_NOW = 1, MESSAGE_CHARTS = 2, MESSAGE_NEWS = 3;

	String pkg, urlChannel;
	IServizio service;
	ServizioConnection connection;
	ImageButton btnControl;
	AudioManager audioManager;
	/**
	 * `run()` replaces this list rather than adding to it. It is read by the news list's click
	 * handler.
	 */
	ArrayList<RssItem> itemRss = new ArrayList<RssItem>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		pkg = getPackageName();
		urlChannel = getString(R.string.url_channel);

		// Only a warning: setup continues either way, and the feed fetches simply fail later if
		// there is no network.
		if (!Utility.checkConn(this))
			Toast.makeText(this, R.string.no_connection, Toast.LENGTH_LONG).show();

		TabHost tabs = (TabHost) findViewById(R.id.tabhost);
		// A TabHost found with `findViewById` needs `setup()` before `addTab`, or adding a tab
		// throws.
		tabs.setup();
		tabs.addTab(tabs.newTabSpec("OnAir").setIndicator(getString(R.string.tab_onair)).setContent(R.id.tabOnAir));
		tabs.addTab(tabs.newTabSpec("Charts").setIndicator(getString(R.string.tab_classifiche)).setContent(R.id.tabCharts));
		tabs.addTab(tabs.newTabSpec("News").setIndicator(getString(R.string.tab_news)).setContent(R.id.tabNews));
		tabs.addTab(tabs.newTabSpec("Media").setIndicator(getString(R.string.tab_media)).setContent(R.id.tabMedia));

		btnControl = (ImageButton) findViewById(R.id.btnControl);
		// The loading icon stays until `mCallback` reports a playing state or the user taps the
		// button.
		showControl(R.drawable.control_loading);
		// All six buttons share this activity as their listener, and `onClick` tells them apart by
		// view id.
		for (int id : new int[] { R.id.btnControl, R.id.btnPalinsesto, R.id.btnInfo, R.id.btnMessage,
				R.id.btnmediaaudio, R.id.btnmediavideo })
			findViewById(id).setOnClickListener(this);

		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		SeekBar volume = (SeekBar) findViewById(R.id.volumeCanale);
		// The bar's range equals the stream's volume index range, so progress is used as the index
		// directly, e.g. a max of 15 gives steps 0 to 15.
		volume.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		volume.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The listener is attached after `setProgress`, so setting the initial value does not call
		// `setStreamVolume`.
		volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Flags 0 means no system volume panel and no feedback sound. The change applies
				// whether it came from the user or from code.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
			}
		});

		((ListView) findViewById(R.id.listElencoClassifiche)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				HashMap<?, ?> item = (HashMap<?, ?>) parent.getItemAtPosition(position);
				// Only the two URL entries are copied into a fresh map for the extra. The row's
				// title and image bitmap are left out.
				HashMap<String, Object> classifica = new HashMap<String, Object>();
				classifica.put("urlClassifica", item.get("urlClassifica"));
				classifica.put("urlPhoto", item.get("urlPhoto"));
				startActivity(new Intent(getApplicationContext(), ActClassifica.class).putExtra(pkg + ".classifica", classifica));
			}
		});
		((ListView) findViewById(R.id.listCatRss)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(getApplicationContext(), ActRss.class);
				// The whole item list goes to the next screen along with the chosen category name.
				// The test shows that screen listing only that category.
				intent.putParcelableArrayListExtra(pkg + ".rss", itemRss);
				intent.putExtra(pkg + ".categoria", ((HashMap<?, ?>) parent.getItemAtPosition(position)).get("categoria").toString());
				startActivity(intent);
			}
		});

		connection = new ServizioConnection();
		Intent i = new Intent();
		i.setClassName("com.telvenia.radionapoli24", ServiceMediaPlayer.class.getName());
		// BIND_AUTO_CREATE creates the service if it is not running. `onServiceConnected` fires
		// later, asynchronously.
		bindService(i, connection, Context.BIND_AUTO_CREATE);

		// Both feeds are fetched and parsed off the UI thread, and only their results reach the
		// UI, through `handler`.
		new Thread(this).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the 30-second reposting of `nowPlaying`. It must come before unbinding so no new
		// poll is scheduled for a destroyed screen.
		handler.removeCallbacks(nowPlaying);
		try {
			// `service` is null if the connection never came up or was lost, and then there is
			// nothing to unregister.
			if (service != null)
				service.unregisterCallback(mCallback);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		unbindService(connection);
	}

	void showControl(int res) {
		btnControl.setBackgroundResource(res);
		btnControl.setImageResource(res);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.btnControl:
			// Taps before the service connects are ignored; `onServiceConnected` starts the
			// channel on its own.
			if (service == null)
				return;
			try {
				int status = service.getStatus();
				// In states 1 and 19 the tap stops playback and shows the play icon. Any other
				// state shows the loading icon and resumes the channel, and the pause icon comes
				// later from `mCallback`.
				if (status == 1 || status == 19) {
					service.stopAudio();
					showControl(R.drawable.control_play);
				} else {
					showControl(R.drawable.control_loading);
					service.resumeAudioChannel();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			// Returns so that the shared `startActivity` at the end of the switch is skipped.
			return;
		case R.id.btnPalinsesto:
			intent = new Intent(this, ActPalinsesto.class).putExtra(pkg + ".urlPalinsesto", getString(R.string.url_palinsesto));
			break;
		case R.id.btnInfo:
			intent = new Intent(this, ActInfo.class).putExtra(pkg + ".appName", getString(R.string.app_name))
					.putExtra(pkg + ".website", getString(R.string.website)).putExtra(pkg + ".about", getString(R.string.about));
			break;
		case R.id.btnMessage:
			// Request code 1. The outcome comes back through `onActivityResult` rather than the
			// shared `startActivity` below.
			startActivityForResult(new Intent(this, ActMessage.class).putExtra(pkg + ".contactUrl", getString(R.string.url_contact)), 1);
			return;
		case R.id.btnmediaaudio:
			intent = new Intent(this, ActMediaList.class).putExtra(pkg + ".urlListMedia", getString(R.string.url_media_audio))
					.putExtra(pkg + ".mediaType", "A");
			break;
		case R.id.btnmediavideo:
			intent = new Intent(this, ActMediaList.class).putExtra(pkg + ".urlListMedia", getString(R.string.url_media_video))
					.putExtra(pkg + ".mediaType", "V");
			break;
		}
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK shows "sent" and -2 shows "not sent". Any other code, such as RESULT_CANCELED
		// (0) from the back button, shows nothing.
		if (resultCode == RESULT_OK)
			Toast.makeText(this, R.string.message_sent, Toast.LENGTH_LONG).show();
		else if (resultCode == -2)
			Toast.makeText(this, R.string.message_not_sent, Toast.LENGTH_LONG).show();
	}

	/**
	 * Downloads and parses the whole document with DOM, then returns every `item` element at any
	 * depth. Network and parse errors propagate to the caller.
	 */
	static NodeList items(String url) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new URL(url).openStream()));
		// Merges adjacent text nodes so each element's text is read as one node.
		doc.getDocumentElement().normalize();
		return doc.getElementsByTagName("item");
	}

	// the lists of charts and of news categories
	@Override
	public void run() {
		// If parsing fails partway, the list keeps the rows built so far, possibly none, and is
		// still posted, so the charts adapter is always set.
		ArrayList<HashMap<String, Object>> classifiche = new ArrayList<HashMap<String, Object>>();
		try {
			NodeList nl = items(getString(R.string.url_classifiche));
			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				HashMap<String, Object> m = new HashMap<String, Object>();
				m.put("title", Utility.getNodeValue(n, "title"));
				m.put("urlClassifica", Utility.getNodeValue(n, "url"));
				m.put("urlPhoto", Utility.getNodeValue(n, "photo"));
				// Each row's image is downloaded in turn before the next item is read, so the
				// charts list appears only after all images.
				m.put("image", Utility.getBitmapFromUrl(Utility.getNodeValue(n, "image"), 1, getApplicationContext(), true));
				classifiche.add(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		handler.obtainMessage(MESSAGE_CHARTS, classifiche).sendToTarget();

		ArrayList<RssItem> rss = new ArrayList<RssItem>();
		ArrayList<HashMap<String, Object>> categorie = new ArrayList<HashMap<String, Object>>();
		ArrayList<String> nomi = new ArrayList<String>();
		try {
			NodeList nl = items(getString(R.string.url_rss));
			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);
				RssItem item = new RssItem();
				item.setTITLE(Utility.getNodeValue(n, "title"));
				item.setDESCRIPTION(Utility.getNodeValue(n, "description"));
				item.setPUBDATE(Utility.getNodeValue(n, "pubDate"));
				item.setCATEGORY(Utility.getNodeValue(n, "category"));
				rss.add(item);
				// Categories are deduplicated in order of first appearance, e.g. items in Sport,
				// Cronaca, Sport give two rows: Sport, Cronaca.
				if (!nomi.contains(item.getCATEGORY())) {
					nomi.add(item.getCATEGORY());
					HashMap<String, Object> m = new HashMap<String, Object>();
					m.put("categoria", item.getCATEGORY());
					categorie.add(m);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Assigned before MESSAGE_NEWS is posted, so by the time the category list is on screen
		// and can be clicked, `itemRss` holds the parsed items.
		itemRss = rss;
		handler.obtainMessage(MESSAGE_NEWS, categorie).sendToTarget();
	}

	// now playing: Shoutcast title, then iTunes; again every 30 seconds
	Runnable nowPlaying = new Runnable() {
		public void run() {
			new Thread() {
				public void run() {
					// The fetch runs on its own thread each time, because it does network work and
					// the Runnable itself runs on the main looper.
					String title = Utility.getMetaData(urlChannel);
					String[] values = Utility.getItunesValue(title, getApplicationContext());
					// If no song title was found, the raw stream title is shown in its place. The
					// handler reads entries 0 to 3 of `values`.
					if (values[1].length() == 0)
						values[1] = title;
					Bitmap cover = Utility.getCopertina(title, getApplicationContext());
					// A null cover is passed through as is, and `setImageBitmap(null)` then clears
					// the cover view.
					if (cover != null)
						cover = Utility.getRoundedCornerBitmap(getApplicationContext(), cover, 10, 10, 10, 10, 100, 100);
					handler.obtainMessage(MESSAGE_NOW, new Object[] { values, cover }).sendToTarget();
				}
			}.start();
			// Reschedules itself every 30000 ms whatever the fetch's outcome. `onDestroy` and
			// `mCallback` cancel this chain with `removeCallbacks`.
			handler.postDelayed(this, 30000);
		}
	};

	/**
	 * Created during field initialisation on the main thread, so it is bound to the main looper
	 * and `handleMessage` may touch views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_NOW:
				String[] values = (String[]) ((Object[]) msg.obj)[0];
				// The order of these ids matches the order of the values array: artist, title,
				// genre, year.
				int[] ids = { R.id.IcyArtista, R.id.IcyTitolo, R.id.IcyGenere, R.id.IcyAnno };
				for (int i = 0; i < ids.length; i++)
					((TextView) findViewById(ids[i])).setText(values[i]);
				((ImageView) findViewById(R.id.icycopertina)).setImageBitmap((Bitmap) ((Object[]) msg.obj)[1]);
				break;
			case MESSAGE_CHARTS:
				((ListView) findViewById(R.id.listElencoClassifiche)).setAdapter(new SpecialAdapter(getApplicationContext(),
						(ArrayList<HashMap<String, Object>>) msg.obj, R.layout.list_elencoclassifiche_item,
						new String[] { "image", "title" }, new int[] { R.id.imgListClassifiche, R.id.titoloLisClassifiche }));
				break;
			case MESSAGE_NEWS:
				((ListView) findViewById(R.id.listCatRss)).setAdapter(new SpecialAdapter(getApplicationContext(),
						(ArrayList<HashMap<String, Object>>) msg.obj, R.layout.list_catrss_item,
						new String[] { "categoria" }, new int[] { R.id.descrCatRss }));
				break;
			}
		}
	};

	private IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {
		public void stateChanged(int value) throws RemoteException {
			// `removeCallbacks` before `post` keeps a single poll chain, even when the state
			// callback arrives more than once.
			if (value == 1 || value == 19) {
				showControl(R.drawable.control_pause);
				handler.removeCallbacks(nowPlaying);
				handler.post(nowPlaying);
			}
		}

		public void prepared() throws RemoteException {
		}

		public void bufferUpdate(int progress) throws RemoteException {
		}
	};

	/**
	 * Keeps `service` in step with the binding: set on connect and cleared on disconnect.
	 */
	class ServizioConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName className, IBinder boundService) {
			service = IServizio.Stub.asInterface(boundService);
			Log.d(TAG, "onServiceConnected() connected");
			try {
				// The callback is registered before playback starts, so the first state change
				// from `playAudioChannel` reaches `mCallback`.
				service.registerCallback(mCallback);
				service.playAudioChannel(urlChannel, getString(R.string.stream_type));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		public void onServiceDisconnected(ComponentName className) {
			service = null;
			Log.d(TAG, "onServiceDisconnected() disconnected");
		}
	}
}
