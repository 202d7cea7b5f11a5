/*
 * Shows the title, description and date of one news item, received as package-prefixed extras from
 * ActRss.
 */
package com.telvenia.radionapoli24;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class ActRssView extends Activity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_rssview);
		
		String pkg = getPackageName();

		Bundle b = getIntent().getExtras();
		
		// All three keys must be present; get returns null for a missing key and toString would
		// then throw.
		String titolo = b.get(pkg + ".titoloNews").toString();
		String descrizione = b.get(pkg + ".descrizioneNews").toString();
		String data = b.get(pkg + ".dataNews").toString();
		
        TextView tvTitoloNews = (TextView) findViewById(R.id.titoloNews);	
        TextView tvDescrNews = (TextView) findViewById(R.id.descrNews);	
        TextView tvDataNews = (TextView) findViewById(R.id.dataNews);	
        
        tvTitoloNews.setText(titolo);
        tvDescrNews.setText(descrizione);
        tvDataNews.setText(data);
		

	}
}
