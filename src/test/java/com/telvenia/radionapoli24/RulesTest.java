/*
 * Robolectric tests of edge rules. These cover which schedule row gets "ON AIR" at a fixed clock
 * time, refetching a schedule day that failed, and a tab switch that outruns a load. They also
 * cover stream metadata titles with commas, and RssItem date parsing plus its Parcel round trip.
 */
package com.telvenia.radionapoli24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * Collects the "hour" column of Monday's list, where a running show's hour is replaced by "ON
	 * AIR".
	 */
	static List<Object> hours(ActPalinsesto act) {
		List<Object> hours = new ArrayList<Object>();
		for (int i = 0; i < act.listLun.getAdapter().getCount(); i++)
			hours.add(ScreensTest.item(act.listLun, i, "hour"));
		return hours;
	}

	@Test
	public void onAirMarksOnlyTheShowThatHasStarted() throws Exception {
		// after the day's last show
		assertEquals(List.of("00:00", "06:00", "09:30", "12:00", "15:00", "18:00", "ON AIR"),
				hours(ScreensTest.schedule(22, 40)));
		// in the hour of the next show, before it starts
		assertEquals(List.of("00:00", "ON AIR", "09:30", "12:00", "15:00", "18:00", "21:00"),
				hours(ScreensTest.schedule(9, 10)));
		// once it has started
		assertEquals(List.of("00:00", "06:00", "ON AIR", "12:00", "15:00", "18:00", "21:00"),
				hours(ScreensTest.schedule(9, 45)));
	}

	@Test
	public void scheduleFetchesAFailedDayAgainAndShowsOnlyTheChosenTab() throws Exception {
		Host.station();
		ActivityController<ActPalinsesto> ctl = Robolectric.buildActivity(ActPalinsesto.class,
				new Intent().putExtra(ScreensTest.PKG + ".urlPalinsesto", ScreensTest.STATION + "nessuno"));
		// Sets the activity's calendar before `setup()` so `onCreate` sees this Monday afternoon.
		ctl.get().c.set(2026, Calendar.DECEMBER, 7, 13, 15);
		ActPalinsesto act = ctl.setup().get();
		// The first fetch fails against a missing page, so this waits for its progress dialog to
		// close.
		Host.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		// the station answers again: Monday's tab loads when it is chosen again
		act.getIntent().putExtra(ScreensTest.PKG + ".urlPalinsesto", ScreensTest.STATION + "palinsesto");
		act.tabsPalinsesto.setCurrentTab(2);
		Host.until(() -> act.listMer.getAdapter() != null);
		act.tabsPalinsesto.setCurrentTab(0);
		Host.until(() -> act.listLun.getAdapter() != null && act.listLun.getAdapter().getCount() > 0);
		assertEquals(7, act.listLun.getAdapter().getCount());
		// Thursday's load ends once Friday is chosen: only Friday's shows, and no dialog left open
		act.tabsPalinsesto.setCurrentTab(3);
		// Waits up to ten seconds for Thursday's result at index 3, then 100 ms more, before
		// switching tabs.
		for (int i = 0; i < 100 && act.programmazione.get(3) == null; i++)
			Thread.sleep(100);
		Thread.sleep(100);
		act.tabsPalinsesto.setCurrentTab(4);
		// Runs pending main-looper work so Thursday's result is handled after Friday was chosen.
		shadowOf(Looper.getMainLooper()).idle();
		Host.until(() -> act.listVen.getAdapter() != null);
		assertEquals("Musica per la notte (Venerdi)", ScreensTest.item(act.listVen, 0, "description"));
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing());
	}

	@Test
	public void metaDataKeepsTheCommasOfTheTitle() throws Exception {
		Host.station();
		// The whole title, commas included, comes back as one string.
		assertEquals("Nino D'Angelo, Gigi D'Alessio - Senza giacca e cravatta",
				Utility.getMetaData("http://127.0.0.1/test"));
		// an answer without the title's piece: the station's 404 page
		assertEquals("", Utility.getMetaData("http://127.0.0.1/nessuno"));
	}

	// an Italian device: the feed's English day and month names still parse
	@Test
	@Config(qualifiers = "it")
	public void rssItemParsesPubDateAndSurvivesParcel() {
		RssItem item = new RssItem();
		// An unparseable date is kept as given.
		item.setPUBDATE("not a date");
		assertEquals("not a date", item.getPUBDATE());
		item.setPUBDATE("Thu, 10 Dec 2026 08:15:00 GMT");
		// A parseable date is stored reformatted, so the getter no longer returns the input text.
		assertNotEquals("Thu, 10 Dec 2026 08:15:00 GMT", item.getPUBDATE());
		item.setTITLE("Derby");
		item.setCATEGORY("Sport");
		item.setDESCRIPTION("Tre gol");
		item.setLINK("http://127.0.0.1/derby");
		Parcel p = Parcel.obtain();
		item.writeToParcel(p, 0);
		// The read position is rewound to 0 before `createFromParcel` reads the fields back.
		p.setDataPosition(0);
		RssItem copy = (RssItem) RssItem.CREATOR.createFromParcel(p);
		assertEquals(List.of("Derby", "Sport", "Tre gol", "http://127.0.0.1/derby", item.getPUBDATE()),
				List.of(copy.getTITLE(), copy.getCATEGORY(), copy.getDESCRIPTION(), copy.getLINK(), copy.getPUBDATE()));
	}
}
