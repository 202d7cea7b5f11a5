package com.telvenia.radionapoli24;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Weekly schedule in seven tabs, index 0 Monday to 6 Sunday. Each day is downloaded on a
 * background thread when its tab is shown and cached in programmazione.
 */
public class ActPalinsesto extends Activity implements Runnable,
		TabHost.OnTabChangeListener {
	// progress dialog durante il recupero del palinsesto dal server
	ProgressDialog progressPalinsesto;

	// array contente i dati del palinsesto della settimana
	ArrayList<ArrayList<HashMap<String, Object>>> programmazione;

	// riferimenti alle ListView di ciascun tab del palinsesto
	ListView listLun, listMar, listMer, listGio, listVen, listSab, listDom;

	// tab corrente
	int currentTab = 1;
	
	/**
	 * Today's tab index, set once in onCreate; only this day's list gets "ON AIR" marking.
	 */
	int giornoSettimana = 1;	

	// calendario, per le operazioni con la data e l'ora
	Calendar c = Calendar.getInstance();

	// aggiorna la view
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// caricamento di un tab non piu' selezionato
			if (msg.what != currentTab)
				return;
			progressPalinsesto.dismiss();
			// A null slot means the download failed, so the dialog closes and the list keeps its
			// old content.
			if (programmazione.get(currentTab) == null)
				return;

			// specialAdapter per l'aggiornamento della grafica della view
			SpecialAdapter adapter = new SpecialAdapter(
					getApplicationContext(),
					programmazione.get(currentTab),
					R.layout.list_palinsesto,
					new String[] { "image", "title", "description", "hour" },
					new int[] { R.id.imgListPalinsesto, R.id.titoloListPalinsesto,
							R.id.descrListPalinsesto, R.id.oraListPalinsesto });

			ListView l = null;

			// All lists are hidden first so that only the current day's list is visible.
			listLun.setVisibility(View.GONE);
			listMar.setVisibility(View.GONE);
			listMer.setVisibility(View.GONE);
			listGio.setVisibility(View.GONE);
			listVen.setVisibility(View.GONE);
			listSab.setVisibility(View.GONE);
			listDom.setVisibility(View.GONE);

			switch (currentTab) {
			case 0:
				l = listLun;
				break;
			case 1:
				l = listMar;
				break;
			case 2:
				l = listMer;
				break;
			case 3:
				l = listGio;
				break;
			case 4:
				l = listVen;
				break;
			case 5:
				l = listSab;
				break;
			case 6:
				l = listDom;
				break;
			}

			l.setVisibility(View.VISIBLE);

			l.setAdapter(adapter);

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setta il layout dell'activity
		setContentView(R.layout.palinsesto);

		// inizializza il nuovo palinsesto, e imposta a null ciascun giorno
		programmazione = new ArrayList<ArrayList<HashMap<String, Object>>>();
		// One null slot per day, so that set(tab, ...) in run() has a valid index; null means not
		// loaded yet.
		programmazione.add(null); // lun
		programmazione.add(null); // mar
		programmazione.add(2, null); // mer
		programmazione.add(3, null); // gio
		programmazione.add(4, null); // ven
		programmazione.add(5, null); // sab
		programmazione.add(6, null); // dom

		// imposta il primo giorno della settimana di lunedi'.
		c.setFirstDayOfWeek(Calendar.MONDAY);

		Resources res = getResources();

		tabsPalinsesto = (TabHost) findViewById(R.id.tabhostPalinsesto);
		tabsPalinsesto.setup();

		// ********** LUNEDI' **********

		TabHost.TabSpec tspecLun = tabsPalinsesto.newTabSpec("Lun");
		tspecLun.setIndicator("", res.getDrawable(R.drawable.p_lun));
		tspecLun.setContent(R.id.tabLun);
		tabsPalinsesto.addTab(tspecLun);

		// ************************

		// ********** MARTEDI' **********

		TabHost.TabSpec tspecMar = tabsPalinsesto.newTabSpec("Mar");
		tspecMar.setIndicator("", res.getDrawable(R.drawable.p_mar));
		tspecMar.setContent(R.id.tabMar);
		tabsPalinsesto.addTab(tspecMar);

		// ************************

		// ********** MERCOLEDI' **********

		TabHost.TabSpec tspecMer = tabsPalinsesto.newTabSpec("Mer");
		tspecMer.setIndicator("", res.getDrawable(R.drawable.p_mer));
		tspecMer.setContent(R.id.tabMer);
		tabsPalinsesto.addTab(tspecMer);

		// ************************

		// ********** GIOVEDI' **********

		TabHost.TabSpec tspecGio = tabsPalinsesto.newTabSpec("Goi");
		tspecGio.setIndicator("", res.getDrawable(R.drawable.p_gio));
		tspecGio.setContent(R.id.tabGio);
		tabsPalinsesto.addTab(tspecGio);

		// ************************

		// ********** VENERDI' **********

		TabHost.TabSpec tspecVen = tabsPalinsesto.newTabSpec("Ven");
		tspecVen.setIndicator("", res.getDrawable(R.drawable.p_ven));
		tspecVen.setContent(R.id.tabVen);
		tabsPalinsesto.addTab(tspecVen);

		// ************************

		// ********** SABATO' **********

		TabHost.TabSpec tspecSab = tabsPalinsesto.newTabSpec("Sab");
		tspecSab.setIndicator("", res.getDrawable(R.drawable.p_sab));
		tspecSab.setContent(R.id.tabSab);
		tabsPalinsesto.addTab(tspecSab);

		// ************************

		// ********** DOMENICA **********

		TabHost.TabSpec tspecDom = tabsPalinsesto.newTabSpec("Dom");
		tspecDom.setIndicator("", res.getDrawable(R.drawable.p_dom));
		tspecDom.setContent(R.id.tabDom);
		tabsPalinsesto.addTab(tspecDom);

		// ************************

		listLun = (ListView) findViewById(R.id.listLun);
		listMar = (ListView) findViewById(R.id.listMar);
		listMer = (ListView) findViewById(R.id.listMer);
		listGio = (ListView) findViewById(R.id.listGio);
		listVen = (ListView) findViewById(R.id.listVen);
		listSab = (ListView) findViewById(R.id.listSab);
		listDom = (ListView) findViewById(R.id.listDom);

		// ritorna il giorno della settimana
		switch (c.get(Calendar.DAY_OF_WEEK)) {
		// Calendar numbers days from SUNDAY, so each day is mapped explicitly to the Monday-based
		// tab index.
		case Calendar.MONDAY:
			currentTab = 0;
			break;
		case Calendar.TUESDAY:
			currentTab = 1;
			break;
		case Calendar.WEDNESDAY:
			currentTab = 2;
			break;
		case Calendar.THURSDAY:
			currentTab = 3;
			break;
		case Calendar.FRIDAY:
			currentTab = 4;
			break;
		case Calendar.SATURDAY:
			currentTab = 5;
			break;
		case Calendar.SUNDAY:
			currentTab = 6;
			break;
		}
		
		giornoSettimana = currentTab;

		tabsPalinsesto.setCurrentTab(currentTab);

		// effettua il set dello sfondo al tab selezionato
		for (int i = 0; i < tabsPalinsesto.getTabWidget().getChildCount(); i++) {
			// Backgrounds are cleared before highlighting, otherwise the previously selected tab
			// would stay highlighted.
			tabsPalinsesto.getTabWidget().getChildAt(i)
					.setBackgroundDrawable(null);
		}

		tabsPalinsesto.getTabWidget().getChildAt(currentTab)
				.setBackgroundResource(R.layout.selectedtabshape);

		// per effettuare un 'azione mentre si alterna da tab a tab
		tabsPalinsesto.setOnTabChangedListener(this);

		try {
			// mostra il progressbar
			progressPalinsesto = ProgressDialog.show(ActPalinsesto.this, "",
					"Configurazione in corso...", true);

			// progress annullabile
			progressPalinsesto.setCancelable(true);

			// avvia il thread di recupero del palinsesto dal server
			Thread t = new Thread(ActPalinsesto.this);
			t.start();
		} catch (Exception e) {
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		progressPalinsesto.dismiss();
	}

	/**
	 * Downloads one day's XML. Each <item> becomes a map with title, description, "HH:MM" hour and
	 * image, which is a Bitmap or a drawable id. Any exception returns null, so the day is
	 * requested again on its next selection.
	 */
	private ArrayList<HashMap<String, Object>> parsingPalinsesto(
			String urlPalinsesto, int tab) {

		ArrayList<HashMap<String, Object>> programmazione = new ArrayList<HashMap<String, Object>>();

		try {
			URL u = new URL(urlPalinsesto);
			DocumentBuilder db;

			db = DocumentBuilderFactory.newInstance().newDocumentBuilder();

			Document doc = db.parse(new InputSource(u.openStream()));
			doc.getDocumentElement().normalize();

			// recupera tutti i tag item
			NodeList nl = doc.getElementsByTagName("item");

			// ciclo x tanti quanti sono i tag item (tanti quanti sono i
			// programmi)
			for (int i = 0; i < nl.getLength(); i++) {
				Node n = nl.item(i);

				// recupera titolo, descrizione, ora, immagine del programma
				String title = Utility.getNodeValue(n, "title");
				String description = Utility.getNodeValue(n, "description");
				String hour = Utility.getNodeValue(n, "hour");
				String image = Utility.getNodeValue(n, "image");

				// elemento
				HashMap<String, Object> m = new HashMap<String, Object>();

				m.put("title", title);
				m.put("description", description);

				// se accorpa la lettera 0 davanti all'ora se minore di 10. ES:
				// da 9:30 passa a 09:30. Da 10:00 rimane lo stesso.
				m.put("hour", Utility.getStringHour(hour) + ":"
						+ Utility.getStringMinute(hour));

				// se il palinsesto ha almeno un elemento, potrebbe essere in
				// ON AIR. questo controllo viene effettuato solo per la lista
				// odierna
				if (programmazione.size() > 0) {
					// For today only, the previous item is marked ON AIR when it started at or
					// before now and the current item starts after now. Example: previous 9:30,
					// current 11:00, now 10:15 gives 570 <= 615 and 11 > 10.
					if (tab == giornoSettimana) {
						// prende l'elemento precedente
						HashMap<String, Object> prev = programmazione.get(programmazione.size() - 1);

						// controlla se L'ora dell'elemento precedente e'
						// minore
						// dell'ora attuale.
						if (Utility.getHour("" + prev.get("hour")) * 60 + Utility.getMinute("" + prev.get("hour"))
								<= c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) {

							// controlla se L'ora dell'elemento corrente
							// e'
							// maggiore dell'ora attuale.
							if (Utility.getHour(hour) > c.get(Calendar.HOUR_OF_DAY)) {
								// l'elemento precedente viene considerato come
								// ON AIR

								prev.put("hour", "ON AIR");
								programmazione.set(programmazione.size() - 1,
										prev);
							} else if (Utility.getHour(hour) == c
									.get(Calendar.HOUR_OF_DAY)) {

								// When the hours are equal, the minutes decide. Example: current
								// 10:45, now 10:15 gives 45 > 15, so the previous item is on air.
								if (Utility.getMinute(hour) > c
										.get(Calendar.MINUTE)) {
									// l'elemento precedente viene considerato come
									// ON AIR

									prev.put("hour", "ON AIR");
									programmazione.set(
											programmazione.size() - 1, prev);											
								}								
							}
						}
					}
				}

				// With no image URL the app icon id is used, so the adapter receives either an int
				// or a Bitmap under "image".
				if (image.trim().compareTo("") == 0){
					m.put("image", R.drawable.icon);
				}else {
					Bitmap bmImg = Utility.getBitmapFromUrl(image, 2, getApplicationContext(), true);
					m.put("image", bmImg);
				}
					

				// aggiunge l'elemento al vettore
				programmazione.add(m);
			}

			// ultimo elemento in ON AIR. questo controllo viene effettuato solo
			// per la lista odierna
			if (tab == giornoSettimana) {
				// An empty item list makes get(-1) throw, so that day becomes null as on a
				// download failure.
				HashMap<String, Object> prev = programmazione
						.get(programmazione.size() - 1);

				// controlla se L'ora dell'elemento precedente e' minore
				// dell'ora attuale. Se e' vero, e' l'ultima trasmissione e
				// quindi viene messa in ON AIR
				if (Utility.getHour("" + prev.get("hour")) * 60 + Utility.getMinute("" + prev.get("hour"))
						<= c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE)) {

					prev.put("hour", "ON AIR");
					programmazione
							.set(programmazione.size() - 1, prev);

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			// non caricato: il giorno verra' richiesto di nuovo
			return null;
		}

		return programmazione;
	}

	public void run() {
		String pkg = getPackageName();

		Bundle b = getIntent().getExtras();

		String urlPalinsesto = b.get(pkg + ".urlPalinsesto").toString();

		// il tab da caricare, anche se nel frattempo ne viene scelto un altro
		int tab = currentTab;
		// A cached day is not downloaded again, but the message is still sent so the handler can
		// show the list and close the dialog.
		if (programmazione.get(tab) == null)
			programmazione.set(tab, parsingPalinsesto(urlPalinsesto
					+ "?id=" + tab, tab));

		// The tab index is sent as what, so the handler can tell stale results from current ones.
		handler.sendEmptyMessage(tab);
	}

	TabHost tabsPalinsesto;

	/**
	 * Every tab change starts a new load thread. Results for tabs left in the meantime are
	 * discarded by the handler's currentTab check.
	 */
	public void onTabChanged(String tabId) {
		// effettua il set dello sfondo al tab selezionato
		for (int i = 0; i < tabsPalinsesto.getTabWidget().getChildCount(); i++) {
			tabsPalinsesto.getTabWidget().getChildAt(i)
					.setBackgroundDrawable(null);
		}

		tabsPalinsesto.getTabWidget().getChildAt(tabsPalinsesto.getCurrentTab())
		.setBackgroundResource(R.layout.selectedtabshape);

		// chiude il progressbar del tab precedente
		progressPalinsesto.dismiss();

		// mostra il progressbar
		progressPalinsesto = ProgressDialog.show(ActPalinsesto.this, "",
				"Configurazione in corso...", true);

		// This must be set before the thread starts, because run() reads currentTab to choose the
		// day.
		currentTab = tabsPalinsesto.getCurrentTab();

		// avvia il thread di recupero del palinsesto dal server
		Thread t = new Thread(ActPalinsesto.this);
		t.start();

	}
}
