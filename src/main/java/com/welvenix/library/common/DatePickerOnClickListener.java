package com.welvenix.library.common;

import android.app.DatePickerDialog;
import android.view.View;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Click listener for a TextView: opens a DatePickerDialog and writes the picked date into the
 * view, formatted with a SimpleDateFormat pattern such as "yyyy/MM/dd".
 */
public class DatePickerOnClickListener implements View.OnClickListener {

	public interface DatePickerCallback {
		/**
		 * Called after the picked date, already formatted, has been written into the view.
		 */
		void onDatePicked(View view, String date);
	}

	private final String pattern;
	private final DatePickerCallback callback;

	/**
	 * callback may be null.
	 */
	public DatePickerOnClickListener(String pattern, DatePickerCallback callback) {
		this.pattern = pattern;
		this.callback = callback;
	}

	@Override
	public void onClick(final View view) {
		final TextView textView = (TextView) view;
		final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		final Calendar calendar = Calendar.getInstance();
		try {
			// The dialog opens on the date already shown, or on today when there is none.
			calendar.setTime(format.parse(textView.getText().toString()));
		} catch (ParseException e) {
			// keep today
		}

		new DatePickerDialog(view.getContext(), (picker, year, month, dayOfMonth) -> {
			calendar.set(year, month, dayOfMonth);
			String date = format.format(calendar.getTime());
			textView.setText(date);
			if (callback != null)
				callback.onDatePicked(view, date);
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
	}

}
