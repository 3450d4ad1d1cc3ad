/*
 * Keeps the value both in a field and as the persisted int. setValue writes both and redraws,
 * while user drags go through callChangeListener first and are reverted on the bar when refused.
 */
package com.zalririx.sidebar.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

import com.zalririx.launcher.R;

/** A 0-100 value set with a seek bar, persisted as an int. */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {
	private int value = 100;

	public SeekBarPreference(Context context) {
		this(context, null);
	}

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.preference_seekbar);
	}

	/** Sets and persists the value without calling the change listener. */
	public void setValue(int value) {
		this.value = value;
		persistInt(value);
		notifyChanged();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 100);
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue) {
		// On restore, the field's 100 is the fallback when nothing has been persisted yet;
		// otherwise the XML default is stored.
		setValue(restore ? getPersistedInt(value) : (Integer) defaultValue);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbar);
		// The listener is detached while the stored value is pushed into the bar, and the max is
		// set before the progress so the progress is clamped to 0-100.
		seekBar.setOnSeekBarChangeListener(null);
		seekBar.setMax(100);
		seekBar.setProgress(value);
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (!fromUser) {
			return;
		}
		// The listener takes the value as text.
		if (callChangeListener(String.valueOf(progress))) {
			value = progress;
			persistInt(progress);
		} else {
			// This reset does not come from the user, so the early return above keeps it from
			// reaching callChangeListener again.
			seekBar.setProgress(value);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
