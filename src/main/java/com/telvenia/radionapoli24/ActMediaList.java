/*
 * Shows a list of media channels read from an XML feed whose address and media type come from the
 * launching intent. A worker thread parses each `item`, downloads its logo and stores url, title,
 * logo, logo address, enabled flag and media type in a map. Then it attaches the adapter on the
 * main thread. A tap reads the row's url, title and logo address back from the row's text views
 * and opens the audio player for type "A" or the video player for any other type.
 */
package com.telvenia.radionapoli24;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ActMediaList extends Activity
{
	/**
	 * Rows filled by the worker thread and read by the adapter once the thread has finished.
	 */
	ArrayList<HashMap<String, Object>> listmediaitem;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	 {
		 	super.onCreate(savedInstanceState);
		 
	        setContentView(R.layout.act_medialist);
	        String pkg=getPackageName();
			Bundle b=getIntent().getExtras();
			// Both extras are required; they are read with toString(), so a missing key throws
			// here.
			String urlXml=b.get(pkg+".urlListMedia").toString();
			final String mediaType=b.get(pkg+".mediaType").toString();
	        listmediaitem=new ArrayList<HashMap<String, Object>>();
			ListView lv=(ListView)findViewById(R.id.listMediaItems);
			// the list is read away from the main thread, then shown on it
			new Thread() { public void run() {
	        try
	        {
	        	URL url = new URL(urlXml);
	        	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	        	try
	        	{
	        		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
	        		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	        	}catch(Exception e)
	        	{
	        		// the parser does not support these features
	        	}
	        	DocumentBuilder db = dbf.newDocumentBuilder();
	        	Document doc = db.parse(new InputSource(url.openStream()));
	        	doc.getDocumentElement().normalize();
		        NodeList nodelist = doc.getElementsByTagName("item");
		        Bitmap bmImg;
		        for(int i=0; i<nodelist.getLength(); i++)
		        {
		        	// Each logo is downloaded synchronously inside the loop, so the list appears
		        	// only after every logo has been fetched.
		        	bmImg=Utility.getBitmapFromUrl(Utility.getNodeValue(nodelist.item(i), "logo"), 4, getApplicationContext(), true);
		    		HashMap<String, Object> m = new HashMap<String, Object>();
					m.put("url", Utility.getNodeValue(nodelist.item(i), "url"));
					m.put("title",  Utility.getNodeValue(nodelist.item(i), "title"));
					m.put("logo", bmImg);
					m.put("urlImage", Utility.getNodeValue(nodelist.item(i), "logo"));
					m.put("enabled", Utility.getNodeValue(nodelist.item(i), "enabled"));
					m.put("mediaType", mediaType);
					listmediaitem.add(m);
		        }
		    }catch(Exception e)
		    {
		    	e.printStackTrace();
		    }
			// Runs even after a parse or network failure, so the rows collected before the failure
			// are still shown, possibly none.
			runOnUiThread(new Runnable() { public void run() {
			// The url and logo address are bound to text views so the click handler can read them
			// back from the row view.
			SpecialAdapter adapter=new SpecialAdapter(getApplicationContext(), listmediaitem, R.layout.list_media_item, 
						new String[] {"url", "title","logo","urlImage"}, 
						new int[] {R.id.urlListMedia,R.id.titoloListMedia,R.id.imgListMedia,R.id.imageListMedia});
			lv.setAdapter(adapter);
			}});
			}}.start();
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) 
				{
		    		TextView tv=(TextView)v.findViewById(R.id.urlListMedia);
		    		TextView tvName=(TextView)v.findViewById(R.id.titoloListMedia);
		    		TextView bgChannel=(TextView)v.findViewById(R.id.imageListMedia);
		    		Intent intent;
		    		// Only the exact string "A" selects the audio player; any other media type
		    		// opens the video player.
		    		if(mediaType.compareTo("A")==0)
		    			intent = new Intent(getApplicationContext(),ActMedia_player.class);
		    		else	
		    			intent = new Intent(getApplicationContext(),ActMedia_playerVideo.class);
		    		
					
					String pkg=getPackageName();
					intent.putExtra(pkg+".urlListMedia",tv.getText());
					intent.putExtra(pkg+".mediaType",mediaType);
					intent.putExtra(pkg+".mediaName",tvName.getText());
					intent.putExtra(pkg+".imageName",bgChannel.getText());
					
					intent.putExtras(new Bundle());
					startActivity(intent);
				}
			});
	 }
}
