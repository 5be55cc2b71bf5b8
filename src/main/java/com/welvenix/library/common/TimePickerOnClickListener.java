package com.welvenix.library.common;

import android.app.TimePickerDialog;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Click listener for a TextView: opens a TimePickerDialog and writes the picked time into the
 * view, formatted with a SimpleDateFormat pattern such as "HH:mm".
 */
public class TimePickerOnClickListener implements View.OnClickListener {

	public interface TimePickerCallback {
		/**
		 * Called after the picked time, already formatted, has been written into the view.
		 */
		void onTimePicked(View view, String time);
	}

	private final String pattern;
	private final TimePickerCallback callback;

	/**
	 * callback may be null.
	 */
	public TimePickerOnClickListener(String pattern, TimePickerCallback callback) {
		this.pattern = pattern;
		this.callback = callback;
	}

	@Override
	public void onClick(final View view) {
		final TextView textView = (TextView) view;
		final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		final Calendar calendar = Calendar.getInstance();
		try {
			// The dialog opens on the time already shown, or on now when there is none.
			calendar.setTime(format.parse(textView.getText().toString()));
		} catch (ParseException e) {
			// keep now
		}

		new TimePickerDialog(view.getContext(), (picker, hourOfDay, minute) -> {
			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.set(Calendar.MINUTE, minute);
			String time = format.format(calendar.getTime());
			textView.setText(time);
			if (callback != null)
				callback.onTimePicked(view, time);
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
				DateFormat.is24HourFormat(view.getContext())).show();
	}

}
