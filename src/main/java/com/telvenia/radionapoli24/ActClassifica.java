/*
 * Shows a ranked chart in a list, first as text with blank images and then with the artists'
 * photos filled in one by one. onCreate starts run() on a worker thread, which reads the chart
 * address and photo base address from the launching intent, parses the XML `item` elements and
 * hands the rows to myHandler on the main thread. myHandler builds the adapter, dismisses the
 * progress dialog and starts a second thread. That thread downloads each photo in row order,
 * replaces the row's map and asks myHandler2 to redraw. The two lists classifica and listImg are
 * shared by index between these steps.
 */
package com.telvenia.radionapoli24;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ActClassifica extends Activity implements Runnable
{
	String urlClassifica,urlPhotoClassifica; 
	ProgressDialog myProgressDialog ;
	SpecialAdapter adapter ;
	ArrayList<HashMap<String, Object>> classifica;
	/**
	 * Photo addresses, one per chart row and at the same index as classifica; an entry is null
	 * when the item had a blank `artistphoto`.
	 */
	ArrayList<String> listImg;
	Thread threadImage;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_classifica);
		listImg=new ArrayList<String>();
		// The dialog stays up until myHandler has attached the adapter, or until run() fails.
		myProgressDialog = ProgressDialog.show(ActClassifica.this, "", "Recupero dati in corso...", true);
		Thread t=new Thread(this);
		t.start();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		myProgressDialog.dismiss();
	}
	
	@Override
	public void run()
	{
		String pkg=getPackageName();
		Bundle b=getIntent().getExtras();
		// placeholder image shown until the real photos are loaded
		Bitmap bmp=Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		urlClassifica=(String)((HashMap<String,Object>)b.get(pkg+".classifica")).get("urlClassifica");
		urlPhotoClassifica=(String)((HashMap<String,Object>)b.get(pkg+".classifica")).get("urlPhoto");
		// This local list shadows the field; it reaches the field only through the message, so the
		// field is assigned on the main thread.
		ArrayList<HashMap<String, Object>> classifica=new ArrayList<HashMap<String,Object>>();
		
		try {
			URL url = new URL(urlClassifica);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception e) {
				// the parser does not support these features
			}
    		DocumentBuilder db = dbf.newDocumentBuilder();
    		Document doc = db.parse(new InputSource(url.openStream()));
			doc.getDocumentElement().normalize();
			NodeList nl = doc.getElementsByTagName("item");
			for (int i=0; i<nl.getLength(); i++) 
			{
				Node n = nl.item(i);
				
				String title = Utility.getNodeValue(n, "title");
				String photo= Utility.getNodeValue(n, "artistphoto");
				String artista=Utility.getNodeValue(n, "artist");
				// A blank or whitespace-only photo name is stored as null, which makes the loader
				// thread use the app icon for that row.
				if(photo.trim().length()==0)
					listImg.add(null);
				else
					listImg.add(urlPhotoClassifica+photo);
				HashMap<String, Object> m = new HashMap<String, Object>();
				// Rank is the 1-based position in document order, so the first item (i = 0) shows
				// "1".
				m.put("pos", ""+(i+1));
				m.put("title", title);
				// Every row starts with the same 30x30 empty bitmap object until the loader
				// replaces it.
				m.put("photo", bmp);
				m.put("artista", artista);
				classifica.add(m);
			}
			// myHandler is created when the activity object is built on the main thread, so the
			// list is built there and not on this worker thread.
			Message msg=new Message();
			msg.obj=classifica;
			myHandler.sendMessage(msg);
		} catch (Exception e) {
			e.printStackTrace();
			myProgressDialog.dismiss();
		}
		
	}
	private Handler myHandler2 = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			
			adapter.notifyDataSetChanged();
		}
	};
	private Handler myHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			classifica=(ArrayList<HashMap<String, Object>>)msg.obj;
			adapter=new SpecialAdapter(getApplicationContext(), classifica, R.layout.list_classifica_item, 
					new String[] {"pos","title","photo","artista"}, 
					new int[] {R.id.posClassifica,R.id.titoloClassifica,R.id.imgClassifica,R.id.artistaClassifica});
			
			
			ListView l=(ListView)findViewById(R.id.listClassifica);
			
			
			l.setAdapter(adapter);
			myProgressDialog.dismiss();
			
			// loads the photos one by one and refreshes the list after each
			Thread t2=new Thread()
			{
				@Override
				public void run()
				{
					super.run();
					
					// Walks listImg and classifica together by index, so both must have the same
					// length and order as built in run().
					for(int i=0;i<listImg.size();i++)
					{
						HashMap<String, Object> m1=classifica.get(i);
						Bitmap bmImg=null;
						 if(listImg.get(i)!=null)
							 bmImg=Utility.getBitmapFromUrl(listImg.get(i),2,getApplicationContext(),true);
						 else
							 bmImg=BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.icon);
						 // A fresh map is stored at index i rather than changing m1, keeping pos,
						 // title and artista and swapping only the photo; myHandler2 then redraws
						 // the list on the main thread.
						 HashMap<String, Object> m2 = new HashMap<String, Object>();
						 m2.put("pos", m1.get("pos"));
						 m2.put("title",  m1.get("title"));
						 m2.put("photo",  bmImg);
						 m2.put("artista",  m1.get("artista"));
						 classifica.set(i,m2);
						 myHandler2.sendEmptyMessage(0);
						 
					}
					
				}
			};
			t2.start();
			adapter.notifyDataSetChanged();
			return;
		}
	};
}
