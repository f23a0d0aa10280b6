package com.fentara.oneweekgame002;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;

/**
 * A level 0-100 on a seek bar, stored as an int (GameManager reads soundLevel and bgmLevel with
 * getInt). The value is stored when the finger leaves the bar.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

	private int mValue = 100;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWidgetLayoutResource(R.layout.preference_widget_seekbar);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		SeekBar seekBar = (SeekBar)view.findViewById(R.id.pref_seekbar);
		seekBar.setProgress(mValue);
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return a.getInt(index, 100);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
		// Without a stored value the default from the XML is stored.
		if (restoreValue) {
			mValue = getPersistedInt(mValue);
		}
		else {
			mValue = (Integer)defaultValue;
			persistInt(mValue);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		int value = seekBar.getProgress();
		if (callChangeListener(value)) {
			mValue = value;
			persistInt(value);
		}
	}
}
