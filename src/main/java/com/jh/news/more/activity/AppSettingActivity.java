/*
 * Shows the notification and theme settings with their stored values, and writes each change back
 * at once. The push and feedback switches and the notification hours go to MesReceiveControlPre,
 * the disclosure switch goes to UserSettingHelper, and the night switch goes to ThemeSet and the
 * application. Each listener is attached after its first value is set, so filling the screen
 * writes nothing back.
 */
package com.jh.news.more.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;

import com.jh.common.messagecenter.MesReceiveControlPre;
import com.jh.component.ThemeSet;
import com.jh.news.R;
import com.jh.news.com.activity.NewsBaseActivity;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.usercenter.model.UserSettingHelper;

/**
 * The app settings screen: which messages notify (news pushes, feedback replies, disclosure
 * replies) and in which hours, and the night theme, each kept where the app reads it.
 */
public class AppSettingActivity extends NewsBaseActivity implements CompoundButton.OnCheckedChangeListener,
		NumberPicker.OnValueChangeListener {
	private MesReceiveControlPre control;
	private NumberPicker startHour;
	private NumberPicker endHour;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitledContent(R.layout.app_setting, "设置");
		control = MesReceiveControlPre.getInstance(this);
		check(R.id.setting_push, control.isPushMessageEnable());
		check(R.id.setting_feedback, control.isFeedbackMessageEnable());
		check(R.id.setting_disclose, UserSettingHelper.isDiscloseMessageEnable(this));
		// Theme index 1 means night; any other index leaves the box unchecked.
		check(R.id.setting_night, ThemeSet.getThemeIndex(this) == 1);
		startHour = hours(R.id.setting_start_hour, 0, 23, control.getNotifyStartHour());
		// The end hour runs from 1 to 24 and the start hour from 0 to 23, so 24 is a valid end.
		endHour = hours(R.id.setting_end_hour, 1, 24, control.getNotifyEndHour());
	}

	/**
	 * The value is set before the listener is attached; the other order would save each loaded
	 * value again.
	 */
	private void check(int id, boolean checked) {
		CheckBox box = (CheckBox) findViewById(id);
		box.setChecked(checked);
		box.setOnCheckedChangeListener(this);
	}

	private NumberPicker hours(int id, int min, int max, int value) {
		NumberPicker picker = (NumberPicker) findViewById(id);
		picker.setMinValue(min);
		picker.setMaxValue(max);
		// setValue comes after setMinValue and setMaxValue because NumberPicker clamps a value to
		// its current range.
		picker.setValue(value);
		picker.setOnValueChangedListener(this);
		return picker;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked) {
		int id = button.getId();
		if (id == R.id.setting_push) {
			control.setPushMessageEnable(checked);
		} else if (id == R.id.setting_feedback) {
			control.setFeedbackMessageEnable(checked);
		} else if (id == R.id.setting_disclose) {
			UserSettingHelper.setDiscloseMessageEnable(this, checked);
		} else if (id == R.id.setting_night) {
			// 1 is night and 0 the normal theme, the same values onCreate reads.
			int theme = checked ? 1 : 0;
			ThemeSet.setThemeIndex(theme);
			ThemeSet.saveThemeIndex(this, theme);
			NewsApplication.getInstance().notifyThemeChanged(theme);
			// The theme is set in memory, saved and announced before this screen is rebuilt in it.
			recreate();
		}
	}

	@Override
	public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
		// A change to either picker saves both hours together, read from the pickers rather than
		// from the event's values.
		control.setNotificationTime(startHour.getValue(), endHour.getValue());
	}
}
