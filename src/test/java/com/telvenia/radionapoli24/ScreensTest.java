/*
 * Robolectric tests of each secondary screen against the local station. They cover the schedule's
 * running show and on-demand day tabs, a chart with late-loading photos, news filtered by
 * category, and audio and video clips handing playback back to the channel. They also cover the
 * contact form's three outcomes and the info screen's fields. `item`, `schedule`, `openClip` and
 * `message` are shared helpers, and RulesTest uses the first two.
 */
package com.telvenia.radionapoli24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	static final String PKG = "com.telvenia.radionapoli24", STATION = "http://127.0.0.1/";

	/**
	 * Adapter rows are maps, so a cell is read by its key.
	 */
	static Object item(ListView l, int i, String key) {
		return ((Map<?, ?>) l.getAdapter().getItem(i)).get(key);
	}

	// ActPalinsesto on Monday 7 December 2026 at h:m
	static ActPalinsesto schedule(int h, int m) throws Exception {
		Host.station();
		ActivityController<ActPalinsesto> ctl = Robolectric.buildActivity(ActPalinsesto.class,
				new Intent().putExtra(PKG + ".urlPalinsesto", STATION + "palinsesto"));
		// Set before `setup()`, because `onCreate` reads this calendar.
		ctl.get().c.set(2026, Calendar.DECEMBER, 7, h, m);
		ActPalinsesto act = ctl.setup().get();
		// Waits only for Monday's list, the tab shown first.
		Host.until(() -> act.listLun.getAdapter() != null);
		return act;
	}

	@Test
	public void scheduleMarksTodaysRunningShowAndLoadsOtherDays() throws Exception {
		// At 13:15, the show that started at 12:00 (index 3) shows "ON AIR" instead of its hour,
		// and the next show, at 15:00, keeps its hour.
		ActPalinsesto act = schedule(13, 15);
		assertEquals(7, act.listLun.getAdapter().getCount());
		assertEquals("Mezzogiorno di Fuoco", item(act.listLun, 3, "title"));
		assertEquals("ON AIR", item(act.listLun, 3, "hour"));
		assertEquals("15:00", item(act.listLun, 4, "hour"));
		// Wednesday's tab is loaded only when chosen.
		act.tabsPalinsesto.setCurrentTab(2);
		Host.until(() -> act.listMer.getAdapter() != null);
		assertEquals("Musica per la notte (Mercoledi)", item(act.listMer, 0, "description"));
		assertEquals("12:00", item(act.listMer, 3, "hour"));
	}

	@Test
	public void chartListsPositionsThenLoadsPhotos() throws Exception {
		Host.station();
		HashMap<String, Object> chart = new HashMap<String, Object>();
		chart.put("urlClassifica", STATION + "classifica-napoli.xml");
		chart.put("urlPhoto", STATION + "artisti/");
		ActClassifica act = Robolectric.buildActivity(ActClassifica.class,
				new Intent().putExtra(PKG + ".classifica", chart)).setup().get();
		ListView l = act.findViewById(R.id.listClassifica);
		// Waits until the third row's photo is no longer 30 pixels wide, meaning the downloaded
		// photo has replaced the first bitmap.
		Host.until(() -> l.getAdapter() != null && ((Bitmap) item(l, 2, "photo")).getWidth() != 30);
		assertEquals(3, l.getAdapter().getCount());
		assertEquals("2", item(l, 1, "pos"));
		assertEquals("Malafemmena", item(l, 1, "title"));
		assertEquals("Toto", item(l, 1, "artista"));
		ImageView photo = l.getAdapter().getView(0, null, l).findViewById(R.id.imgClassifica);
		assertEquals(40, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		// Widths differ by row, 40 for the first and 48 for the second, because each photo is
		// drawn at its own size.
		assertEquals(48, ((Bitmap) item(l, 1, "photo")).getWidth());
		// a chart that can't be read: the progress dialog goes away
		chart.put("urlClassifica", STATION + "nessuna.xml");
		Robolectric.buildActivity(ActClassifica.class, new Intent().putExtra(PKG + ".classifica", chart)).setup();
		Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void newsListsOneCategoryAndOpensAnItem() throws Exception {
		ArrayList<RssItem> items = new ArrayList<RssItem>();
		// Three items, two of them in Sport.
		for (String[] n : new String[][] { { "Derby", "Sport" }, { "Metro", "Cronaca" }, { "Mercato", "Sport" } }) {
			RssItem item = new RssItem();
			item.setTITLE(n[0]);
			item.setDESCRIPTION("Testo " + n[0]);
			item.setPUBDATE("Thu, 10 Dec 2026 08:15:00 GMT");
			item.setCATEGORY(n[1]);
			items.add(item);
		}
		ActRss act = Robolectric.buildActivity(ActRss.class, new Intent()
				.putParcelableArrayListExtra(PKG + ".rss", items).putExtra(PKG + ".categoria", "Sport")).setup().get();
		ListView l = act.findViewById(R.id.listRss);
		Host.until(() -> l.getAdapter() != null);
		// Only the two Sport items are listed, and row 1 is the third item.
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("Mercato", item(l, 1, "titolo"));
		l.performItemClick(l.getAdapter().getView(1, null, l), 1, 1);
		Activity view = Robolectric.buildActivity(ActRssView.class, shadowOf(act).getNextStartedActivity()).setup().get();
		assertEquals("Mercato", ((TextView) view.findViewById(R.id.titoloNews)).getText().toString());
		assertEquals("Testo Mercato", ((TextView) view.findViewById(R.id.descrNews)).getText().toString());
		// The detail screen shows the same formatted date that the item's getter returns.
		assertEquals(items.get(2).getPUBDATE(), ((TextView) view.findViewById(R.id.dataNews)).getText().toString());
		// closed before its list is made: the dialog goes with it
		Robolectric.buildActivity(ActRss.class, act.getIntent()).create().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// ActMediaList of the type, with the channel playing as the launcher leaves it; opens the first clip
	static Intent openClip(IServizio s, String list, String type, int count) throws Exception {
		// Starts the channel first, so the clip has a channel to return to.
		s.playAudioChannel(STATION + "radio", "mp3");
		Host.until(() -> s.getStatus() == 1);
		ActMediaList act = Robolectric.buildActivity(ActMediaList.class, new Intent()
				.putExtra(PKG + ".urlListMedia", STATION + list).putExtra(PKG + ".mediaType", type)).setup().get();
		ListView l = act.findViewById(R.id.listMediaItems);
		Host.until(() -> l.getAdapter() != null);
		assertEquals(count, l.getAdapter().getCount());
		// Clicking the first row opens the player, and the started intent is returned for the
		// caller to launch.
		l.performItemClick(l.getAdapter().getView(0, null, l), 0, 0);
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void audioClipPlaysPausesResumesAndReturnsToChannel() throws Exception {
		IServizio s = Host.service();
		Intent intent = openClip(s, "media-audio.xml", "A", 2);
		// The clip's URL travels under the ".urlListMedia" key.
		assertEquals(STATION + "media/clip.mp3", intent.getExtras().get(PKG + ".urlListMedia").toString());
		ActivityController<ActMedia_player> ctl = Robolectric.buildActivity(ActMedia_player.class, intent).setup();
		ActMedia_player act = ctl.get();
		// Status 4 while the clip plays, 6 after one tap, and 4 again after a second tap.
		Host.until(() -> s.getStatus() == 4);
		// 3661 seconds is 1 h, 1 min and 1 s, giving "01:01:01".
		assertEquals("01:01:01", act.getTime(3661));
		assertEquals(4, s.getStatus());
		assertEquals(R.drawable.control_pause, shadowOf(act.btnControl.getDrawable()).getCreatedFromResId());
		act.btnControl.performClick();
		assertEquals(6, s.getStatus());
		act.btnControl.performClick();
		assertEquals(4, s.getStatus());
		// When the clip ends, the player screen finishes and the channel is back at status 1.
		Host.until(() -> act.isFinishing() && s.getStatus() == 1);
		assertTrue(act.isFinishing());
		assertEquals(1, s.getStatus());
		// once closed it no longer listens to the service, nor holds it
		ctl.destroy();
		assertEquals(0, Host.player.mCallbacks.getRegisteredCallbackCount());
		assertTrue(shadowOf(act.getApplication()).getUnboundServiceConnections().contains(act.connection));
	}

	@Test
	public void videoClipStopsChannelAndResumesItWhenClosed() throws Exception {
		IServizio s = Host.service();
		Intent intent = openClip(s, "media-video.xml", "V", 1);
		ActivityController<ActMedia_playerVideo> ctl = Robolectric.buildActivity(ActMedia_playerVideo.class, intent).setup();
		// Waits for the asynchronous service connection before touching the video.
		Host.until(() -> ctl.get().service != null);
		VideoView video = ctl.get().findViewById(R.id.videoview);
		assertEquals(STATION + "media/clip.mp4", shadowOf(video).getVideoPath());
		// The prepare callback is fired by hand, because the shadow VideoView never prepares by
		// itself.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		assertFalse(s.isPlaying());
		// Leaving the video screen starts the channel again.
		ctl.pause().stop().destroy();
		Host.until(() -> s.getStatus() == 1);
		assertEquals(1, s.getStatus());
		// ready before the service connects: the channel stops once it does
		ActivityController<ActMedia_playerVideo> early = Robolectric.buildActivity(ActMedia_playerVideo.class, intent).create();
		shadowOf((VideoView) early.get().findViewById(R.id.videoview)).getOnPreparedListener().onPrepared(null);
		Host.until(() -> early.get().service != null);
		assertFalse(s.isPlaying());
		early.destroy();
		// closed before the service connects: it still unbinds
		ActivityController<ActMedia_playerVideo> closed = Robolectric.buildActivity(ActMedia_playerVideo.class, intent).create();
		ShadowApplication app = shadowOf(closed.get().getApplication());
		// Waits up to about a second for the bind to be recorded, so `destroy` has a connection to
		// unbind.
		for (int i = 0; i < 100 && !app.getBoundServiceConnections().contains(closed.get().connection); i++)
			Thread.sleep(10);
		closed.destroy();
		assertTrue(app.getUnboundServiceConnections().contains(closed.get().connection));
	}

	/**
	 * Fills in the name and message and sends. It waits for the screen to finish only for a
	 * non-blank name, because a blank name keeps the form open.
	 */
	static ActivityController<ActMessage> message(String url, String nome) throws Exception {
		ActivityController<ActMessage> ctl = Robolectric.buildActivity(ActMessage.class,
				new Intent().putExtra(PKG + ".contactUrl", url)).setup();
		((TextView) ctl.get().findViewById(R.id.msgNome)).setText(nome);
		((TextView) ctl.get().findViewById(R.id.msgText)).setText("Forza Napoli");
		ctl.get().findViewById(R.id.messageSend).performClick();
		if (!nome.isBlank())
			Host.until(ctl.get()::isFinishing);
		return ctl;
	}

	@Test
	public void contactFormPostsAndReportsTheAnswer() throws Exception {
		Host.station();
		// The contact page answers OK, but posting to the RSS file yields result code -2.
		assertEquals(Activity.RESULT_OK, shadowOf(message(STATION + "contact", "Gennaro").get()).getResultCode());
		assertEquals(-2, shadowOf(message(STATION + "rss.xml", "Gennaro").get()).getResultCode());
		// A name of a single space counts as empty: a toast appears and the form stays open.
		ActMessage empty = message(STATION + "contact", " ").get();
		assertFalse(empty.isFinishing());
		assertEquals("Riempire tutti i campi", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void infoShowsNameWebsiteAndVersion() {
		Activity act = Robolectric.buildActivity(ActInfo.class, new Intent().putExtra(PKG + ".appName", "Radio Napoli 24")
				.putExtra(PKG + ".website", "http://www.radionapoli24.it").putExtra(PKG + ".about", "<b>Radio</b>")).setup().get();
		assertEquals("Radio Napoli 24", ((TextView) act.findViewById(R.id.appName)).getText().toString());
		// The website is shown without its scheme prefix.
		assertEquals("www.radionapoli24.it", ((TextView) act.findViewById(R.id.website)).getText().toString());
		assertEquals("1.0", ((TextView) act.findViewById(R.id.appVersion)).getText().toString());
	}
}
