/*
 * Opens a date or a time picker seeded from a text view's current text and writes the chosen value
 * back into that same text view in the same pattern.
 */
package com.dortalin.android.dialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期(type 1, yyyy-MM-dd)或时间(type 2, HH:mm)选择框，从文本框当前值开始，选定后写回文本框
 */
public class DateTimePickerDialog {

	private Activity activity;

	public DateTimePickerDialog(Activity activity) {
		this.activity = activity;
	}

	public void dateTimePicKDialog(final TextView tv, int type) {
		// Locale.US keeps digits and separators fixed whatever the device locale, so text written
		// here parses again the next time the picker opens.
		final SimpleDateFormat format = new SimpleDateFormat(type == 1 ? "yyyy-MM-dd" : "HH:mm", Locale.US);
		final Calendar c = Calendar.getInstance();
		try {
			// For type 2 only hours and minutes are parsed, so the calendar's date falls to the
			// epoch day, which is harmless because only the time is written back.
			c.setTime(format.parse(tv.getText().toString()));
		} catch (ParseException e) {
			// 为空或无法解析时从当前时间开始
		}
		if (type == 1) {
			new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int month, int day) {
					// The month is zero-based on both sides, so it passes through unchanged.
					c.set(year, month, day);
					tv.setText(format.format(c.getTime()));
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
		} else {
			new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
				@Override
				public void onTimeSet(TimePicker view, int hour, int minute) {
					c.set(Calendar.HOUR_OF_DAY, hour);
					c.set(Calendar.MINUTE, minute);
					tv.setText(format.format(c.getTime()));
				}
			}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true).show();
		}
	}
}
