/*
 * Extends SimpleAdapter with a view binder that puts Bitmap row values into their ImageView and
 * leaves every other value to SimpleAdapter's own binding.
 */
package com.telvenia.radionapoli24;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

// SimpleAdapter that also binds a Bitmap value into its ImageView
public class SpecialAdapter extends SimpleAdapter {
	public SpecialAdapter(Context context, List<? extends Map<String, ?>> data,
			int resource, String[] from, int[] to) {
		super(context, data, resource, from, to);
		setViewBinder(new SimpleAdapter.ViewBinder() {
			public boolean setViewValue(View view, Object data, String text) {
				// The target view is cast to ImageView, so a Bitmap mapped to any other view type
				// throws ClassCastException; returning true skips the default binding.
				if (data instanceof Bitmap) {
					((ImageView) view).setImageBitmap((Bitmap) data);
					return true;
				}
				// Returning false lets SimpleAdapter bind strings, numbers and other values by its
				// usual rules.
				return false;
			}
		});
	}
}
