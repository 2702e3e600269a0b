/*
 * Shows every stored track as one list row with its formatted start time, mode name and mode icon,
 * then returns the chosen track to the calling activity. Rows come from TrackBiz.getAllStartTime()
 * as string arrays, and gpsList keeps them so a clicked row position can be turned back into that
 * track's values. A click sets RESULT_OK with two extras and finishes. The back button finishes
 * without a result, so the caller sees RESULT_CANCELED.
 */
package com.zendavex.cardioconnect.gps.track;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zendavex.cardioconnect.R;
import com.zendavex.library.utils.DateUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TrackListActivity extends Activity {

	/**
	 * Map keys shared by each row map and the adapter's from-array; renaming one side breaks the
	 * binding.
	 */
	public static final String ICON = "icon";
	public static final String START_TIME = "startTime";
	public static final String TYPE = "type";

	public static final String EXTRA_START_TIME = "extra_start_time";
	public static final String EXTRA_TYPE = "extra_type";

	/**
	 * Kept after initListView so doItemClick can look rows up by position; it stays null if
	 * getAllStartTime returns null.
	 */
	private List<String[]> gpsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track_list);
		initListView();
	}


	private void initListView() {
		ListView listView = (ListView) findViewById(R.id.gps_list);
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		// Each row array is read as index 0 start time, 1 returned as the type extra, 2 mode code;
		// the loop guard turns a null list into an empty one.
		gpsList = TrackBiz.getInstance().getAllStartTime();
		for (int i = 0; gpsList != null && i < gpsList.size(); i++) {
			String[] one = gpsList.get(i);
			String startTime = one[0];
            String mode = one[2];
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put(START_TIME, DateUtil.toDateTimeString(startTime));
			// parseInt throws NumberFormatException on a non-numeric mode, which aborts onCreate.
			item.put(TYPE, TrackBiz.getInstance().getModeName(Integer.parseInt(mode)));
			item.put(ICON, getIcon(mode));
			data.add(item);
		}

		// From-keys and view ids pair up by position: START_TIME to gps_starttime, TYPE to
		// gps_type, ICON to type_icon.
		SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.track_list_item, new String[] { START_TIME, TYPE, ICON }, new int[] { R.id.gps_starttime, R.id.gps_type, R.id.type_icon });
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				doItemClick(position);
			}

		});
	}


	/**
	 * Any mode other than the three listed keeps the step icon, e.g. an unknown code 9 shows
	 * stepicon.
	 */
	private int getIcon(String mode) {
        int modeValue = Integer.parseInt(mode);
		int res = R.drawable.stepicon;
		switch(modeValue) {
            case TrackBiz.MODE_GPS:
                res = R.drawable.route;
                break;
            case TrackBiz.MODE_HRM:
                res = R.drawable.hrmicon;
                break;
            case TrackBiz.MODE_GPS_HRM:
                res = R.drawable.mode_gps_hrm;
                break;
        }

		return res;
	}

	 
	/**
	 * List position equals the gpsList index because rows were added in list order with none
	 * skipped.
	 */
	private void doItemClick(int position) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_START_TIME, gpsList.get(position)[0]);
        intent.putExtra(EXTRA_TYPE, gpsList.get(position)[1]);
		setResult(RESULT_OK, intent);
		finish();
	}

	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;

		default:
			break;
		}
	}

}
