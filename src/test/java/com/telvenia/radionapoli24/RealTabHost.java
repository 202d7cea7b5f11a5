package com.telvenia.radionapoli24;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

// Robolectric's own ShadowTabHost keeps the tabs in a list and never adds their indicators to the
// TabWidget. These empty shadows take its place (robolectric.properties), so that TabHost and its
// TabSpec run Android's own code, as on a device.
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
	/**
	 * No methods, so no TabSpec method is replaced.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
