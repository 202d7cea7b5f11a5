/*
 * Lists the news items of one category from a list of RssItem passed in the intent, and opens
 * ActRssView for a tapped item. onCreate shows a progress dialog, reads the items and the
 * category, then starts run on a new thread. run keeps the matching items as maps and posts them
 * to myHandler, which fills the ListView on the UI thread and dismisses the dialog.
 */
package com.telvenia.radionapoli24;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class ActRss extends Activity implements Runnable {
	// progress dialog durante il recupero dei dati
	ProgressDialog myProgressDialog;

	/**
	 * Set in onCreate before the worker thread starts; afterwards only run reads it.
	 */
	ArrayList<RssItem> itemRss;

	String categoria;

	/**
	 * Created by a field initializer on the UI thread, so handleMessage runs on the main looper
	 * and may touch views.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			TextView catRss = (TextView) findViewById(R.id.catRss);
			catRss.setText(categoria);

			// prende il vettore di oggetti contenente le informazioni della news
			ArrayList<HashMap<String, Object>> rssList = (ArrayList<HashMap<String, Object>>) msg.obj;

			// specialAdapter per l'aggiornamento della grafica della view
			SpecialAdapter adapter = new SpecialAdapter(
					getApplicationContext(),
					rssList,
					R.layout.list_rss_item,
					new String[] { "titolo",
							"descrizione", "data" }, new int[] {
							R.id.titoloRss, R.id.descrRss, R.id.dataRss });

			// The adapter maps titolo, descrizione and data to titoloRss, descrRss and dataRss in
			// that order.
			ListView l = (ListView) findViewById(R.id.listRss);

			l.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {

					// Values are read from the tapped row's views, so the detail screen shows
					// exactly what the row displays.
					TextView tv = (TextView) v.findViewById(R.id.titoloRss);
					String titolo = tv.getText().toString();

					TextView tv1 = (TextView) v.findViewById(R.id.descrRss);
					String descr = tv1.getText().toString();

					TextView tv2 = (TextView) v.findViewById(R.id.dataRss);
					String data = tv2.getText().toString();

					Intent intent = new Intent(getApplicationContext(),
							ActRssView.class);

					String pkg = getPackageName();

					// Package-prefixed keys, the same ones ActRssView reads.
					intent.putExtra(pkg + ".titoloNews", titolo);
					intent.putExtra(pkg + ".descrizioneNews", descr);
					intent.putExtra(pkg + ".dataNews", data);

					Bundle b = new Bundle();

					intent.putExtras(b);

					startActivity(intent);
				}
			});

			l.setAdapter(adapter);

			// Dismissed only after the adapter is set; with no matching items the list is empty
			// and the dialog still closes.
			myProgressDialog.dismiss();

		}

	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_rss);

		myProgressDialog = ProgressDialog.show(ActRss.this, "",
				"Recupero dati in corso...", true);

		String pkg = getPackageName();

		Bundle b = getIntent().getExtras();
		// Unchecked cast: the extra must be an ArrayList of RssItem.
		itemRss = (ArrayList<RssItem>) b.get(pkg + ".rss");
		categoria = b.getString(pkg + ".categoria");

		Thread t = new Thread(ActRss.this);
		t.start();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myProgressDialog.dismiss();
	}

	@Override
	public void run() {
		ArrayList<HashMap<String, Object>> rssList = new ArrayList<HashMap<String, Object>>();

		for (int i = 0; i < itemRss.size(); i++) {
			RssItem current = itemRss.get(i);

			// Exact, case-sensitive match, so an item with category "Sport" is dropped when
			// categoria is "sport".
			if (current.getCATEGORY().compareTo(categoria) == 0) {

				HashMap<String, Object> m = new HashMap<String, Object>();

				m.put("titolo", current.getTITLE().toString());
				m.put("descrizione", current.getDESCRIPTION().toString());
				m.put("data", current.getPUBDATE().toString());

				rssList.add(m);
			}
		}

		// gestore per la comunicazione tra thread
		Message msg = new Message();
		// The handler casts msg.obj back to the list of maps.
		msg.obj = rssList;
		myHandler.sendMessage(msg);
	}

}
