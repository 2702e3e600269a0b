package com.zendavex.cardioconnect;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.zendavex.library.utils.zhy.L;

import java.util.Calendar;

/**
 * Picks a day up to today. The day comes back as the long extra "selectedDateMillis" (its local
 * midnight) with RESULT_OK; the back button leaves without a result.
 */
public class CalendarActivity extends BackTitleBarActivity {
	private static final String TAG = "CalendarActivity";

	private DatePicker datePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		setTitleString(R.string.calendar);

		datePicker = (DatePicker) findViewById(R.id.calendar);
		Calendar today = Calendar.getInstance();
		datePicker.setMaxDate(today.getTimeInMillis());
		datePicker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
	}

	public void onOkBtnClick(View v) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
		L.i(TAG, "onOkBtnClick: " + calendar.getTime());

		Intent intent = new Intent();
		intent.putExtra("selectedDateMillis", calendar.getTimeInMillis());
		setResult(RESULT_OK, intent);
		finish();
	}
}
