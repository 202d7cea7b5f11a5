/*
 * Robolectric tests of the main screen against the playback service and local station from Host.
 * The first test connects the service, waits for the now-playing fields and both lists, then
 * follows a news category and the message screen's result. The second starts with the network off
 * and expects the warning toast.
 */
package com.telvenia.radionapoli24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActMainTest {
	static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	@Test
	public void startPlaysTheChannelShowsNowPlayingAndJoinsTheScreens() throws Exception {
		// Must run before the activity is built, so that `bindService` hands out this service's
		// binder.
		IServizio s = Host.service();
		ActivityController<ActMain> ctl = Robolectric.buildActivity(ActMain.class).create();
		ActMain act = ctl.get();
		// tapped before the service connects: nothing happens, and the channel starts once it does
		act.btnControl.performClick();
		ctl.start().postCreate(null).resume().visible();
		ListView charts = act.findViewById(R.id.listElencoClassifiche), news = act.findViewById(R.id.listCatRss);
		// `Host.until` keeps running the main looper, so the background fetches can post their
		// messages.
		Host.until(() -> text(act, R.id.IcyAnno).length() > 0 && charts.getAdapter() != null && news.getAdapter() != null);
		assertEquals(1, s.getStatus());
		assertEquals(R.drawable.control_pause, shadowOf(act.btnControl.getDrawable()).getCreatedFromResId());
		assertTrue(Files.readAllLines(Paths.get("stubs/station/www/playlist.txt"))
				.contains(text(act, R.id.IcyArtista) + " - " + text(act, R.id.IcyTitolo)));
		// The year field is expected to be exactly four digits.
		assertTrue(text(act, R.id.IcyAnno).matches("\\d{4}"));

		assertEquals("Top Italia", ScreensTest.item(charts, 1, "title"));
		assertEquals(3, news.getAdapter().getCount());
		// Clicks the third category, at position 2.
		news.performItemClick(null, 2, 2);
		Intent rss = shadowOf(act).getNextStartedActivity();
		assertEquals(ActRss.class.getName(), rss.getComponent().getClassName());
		assertEquals("Spettacoli", rss.getStringExtra(ScreensTest.PKG + ".categoria"));
		// Four items means the whole RSS list is passed along, not just those in the chosen
		// category.
		assertEquals(4, rss.getParcelableArrayListExtra(ScreensTest.PKG + ".rss").size());

		act.findViewById(R.id.btnMessage).performClick();
		// Feeds RESULT_OK back into `onActivityResult`.
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivity(), Activity.RESULT_OK, null);
		assertEquals(act.getString(R.string.message_sent), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startWithoutConnectionSaysSo() throws Exception {
		Host.service();
		Host.online(false);
		ActMain act = Robolectric.buildActivity(ActMain.class).setup().get();
		assertEquals(act.getString(R.string.no_connection), ShadowToast.getTextOfLatestToast());
	}
}
