/*
 * Builds a list of the days that have track-today rows by walking
 * TrackTodayBiz.getPreviousDataDate back until it returns null, showing each day's date and step
 * text in a SimpleAdapter. A parallel list of Date objects lets a tapped row be turned back into
 * its day and returned as the activity result.
 */
package com.zendavex.cardioconnect.pedometer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zendavex.cardioconnect.BackTitleBarActivity;
import com.zendavex.cardioconnect.R;
import com.zendavex.cardioconnect.db.TrackTodayEntity;
import com.zendavex.library.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Lists the days that have track-today rows, newest first. The picked day goes back to
 * Pedometer353Activity as the compat date string (yyyyMMdd) under "extra_date".
 */
public class Pedometer353ListActivity extends BackTitleBarActivity {

	public static final String EXTRA_DATE = "extra_date";

	private static final String DATE = "date";
	private static final String STEP = "step";

	/**
	 * Parallel to the adapter's rows: index i holds the Date shown at list position i. Entries are
	 * only appended, in the same order as the data list.
	 */
	private final List<Date> dates = new ArrayList<Date>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pedometer353_list);
		setTitleString(R.string.pedometer_list);
		initListView();
	}

	private void initListView() {
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		// Walks back from tomorrow, so today's row is listed too.
		TrackTodayBiz biz = TrackTodayBiz.getInstance();
		Date date = biz.getPreviousDataDate(DateUtil.addDay(DateUtil.getCurrentDate(), 1));
		// If no day has a row, the first lookup is null, the loop never runs and the list stays
		// empty.
		while (date != null) {
			TrackTodayEntity entity = biz.getTrackTodayDataByDate(date);
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put(DATE, DateUtil.formatDateString(date));
			// A date whose row lookup returns null shows an empty step cell rather than 0.
			item.put(STEP, entity == null ? "" : entity.getStep() + " " + getString(R.string.step));
			data.add(item);
			dates.add(date);
			date = biz.getPreviousDataDate(date);
		}

		ListView listView = (ListView) findViewById(R.id.pedometer353_list);
		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.pedometer353_list_item,
				new String[] { DATE, STEP }, new int[] { R.id.date, R.id.tv_step_num });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// Position indexes dates directly, which holds because data and dates grow
				// together in the same loop and the list adds no header rows.
				intent.putExtra(EXTRA_DATE, DateUtil.formatCompatDateString(dates.get(position)));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
