/*
 * Offers nine fixed colours in a dialog and stores the chosen one as an int preference. A click on
 * the preference opens the dialog, and a swatch click asks the change listener before it stores,
 * persists and redraws. The first value comes either from storage or from the XML default.
 */
package com.android.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/** A colour chosen from a palette of swatches, persisted as an int. */
public class ColorPickerPreference extends Preference {
	static final int[] PALETTE = {0xFF000000, 0xFF424242, 0xFF9E9E9E, 0xFFFFFFFF, 0xFF1E88E5, 0xFF43A047,
			0xFFFDD835, 0xFFE53935, 0xFF8E24AA};

	/**
	 * Black until an initial value or a pick replaces it. It is also the fallback when no value is
	 * stored or declared.
	 */
	private int color = 0xFF000000;

	public ColorPickerPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showPalette();
				return true;
			}
		});
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, color);
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		color = restore ? getPersistedInt(color) : (Integer) defaultValue;
		persistInt(color);
	}

	void showPalette() {
		final AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(getTitle()).create();
		LinearLayout row = new LinearLayout(getContext());
		// Swatches are 36 dp tall, so at density 2.0 that is 72 px.
		int size = Math.round(36 * getContext().getResources().getDisplayMetrics().density);
		for (final int swatch : PALETTE) {
			View view = new View(getContext());
			view.setBackgroundColor(swatch);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// If the listener rejects the colour, nothing is stored, yet the dialog still
					// closes.
					if (callChangeListener(swatch)) {
						color = swatch;
						persistInt(swatch);
						notifyChanged();
					}
					dialog.dismiss();
				}
			});
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, size, 1);
			lp.setMargins(2, 2, 2, 2);
			row.addView(view, lp);
		}
		dialog.setView(row);
		dialog.show();
	}
}
