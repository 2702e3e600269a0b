/*
 * Shows the summary of one stored track for the selected type and lets the user move between
 * tracks and choose which items appear. Every view update goes through refreshAll. It stores the
 * shown entity, sets the calendar bar and the mode and target texts, then rebuilds the grid from
 * the type's stored options in TrackConfig. Navigation queries TrackBiz by the shown track's start
 * time and by selectType, so those two must stay in step. Options and the calendar list run as
 * child activities; their RESULT_OK replies trigger a grid refresh or a switch to the picked
 * track.
 */
package com.zendavex.cardioconnect.gps.track;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavex.cardioconnect.R;
import com.zendavex.cardioconnect.TitleBarActivity;
import com.zendavex.cardioconnect.db.TrackEntity;
import com.zendavex.cardioconnect.setting.SettingConfig;
import com.zendavex.cardioconnect.util.StringUtil;
import com.zendavex.library.utils.DateUtil;
import com.zendavex.library.utils.ResourceUtil;
import com.zendavex.library.utils.zhy.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * One track of the 353 watch: running, hiking or riding, the latest one of the type first. A swipe
 * moves to the next or previous track of the same type, the calendar button picks a track in
 * TrackListActivity, and the options button picks the items shown for the type in OptionsActivity.
 */
public class TrackActivity extends TitleBarActivity {
	public static final String TAG = "TrackActivity";
	
	/**
	 * These request codes tell the two child activities' replies apart in onActivityResult.
	 */
	private static final int REQUEST_OPTIONS = 55;
	private static final int REQUEST_CALENDAR = 56;
	
	/**
	 * These are the keys of each grid cell's map. The SimpleAdapter binds them to item_num,
	 * item_unit and item_desc in that order.
	 */
	private static final String ITEM_DESC = "ItemDesc";
	private static final String ITEM_VALUE = "ItemNum";
	private static final String ITEM_UNIT = "ItemUnit";
	
	public static final String EXTRA_OPTION_KEY = "extra_option_key";
	
	/**
	 * Also used as an index into typeTabs, since the tab order running, hiking, riding matches the
	 * type constants 0, 1, 2.
	 */
	private int selectType = TrackConfig.TYPE_RUNNING;
	/**
	 * The track shown, null when the selected type has none.
	 */
	private TrackEntity trackEntity;
	
	private TextView[] typeTabs;
	private TextView modeTv;
	private TextView targetTv;
	private GridView mGridView;
	private SparseArray<String> itemDescs;
	private List<HashMap<String, Object>> filteredGridData;
	private GestureDetector gestureDetector;
	
	private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Finger moving left shows the next track of the type, moving right the previous one.
			if (e1.getX() - e2.getX() > 50) {
				doNextTrack();
			} else if (e1.getX() - e2.getX() < -50) {
				doPreviousTrack();
			}
			// Returned even for flings under 50 pixels, which change nothing, so every fling
			// counts as handled.
			return true;
		}
	};
	
	/**
	 * Set on both the track layout and the grid, so a swipe over the grid also moves between
	 * tracks.
	 */
	private final View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@SuppressLint("ClickableViewAccessibility") public boolean onTouch(View v, MotionEvent event) {
			return gestureDetector.onTouchEvent(event);
		}
	};
	
	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.running:
				doType(TrackConfig.TYPE_RUNNING);
				break;
			case R.id.hiking:
				doType(TrackConfig.TYPE_HIKING);
				break;
			case R.id.riding:
				doType(TrackConfig.TYPE_RIDING);
				break;
			case R.id.options:
				doOptions();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		L.d(TAG, "onCreate:");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.track);
		// Must run before the first grid is built so that the three types have stored options;
		// after the first run it writes nothing.
		TrackConfig.initOption();
		findView();
		initGrid();
		// todayBtn and calendarBtn come from TitleBarActivity. Here the today button jumps to the
		// latest track of the type.
		todayBtn.setText(R.string.latest);
		doType(TrackConfig.TYPE_RUNNING);
	}
	
	private void findView() {
		typeTabs = new TextView[] { (TextView) findViewById(R.id.running), (TextView) findViewById(R.id.hiking),
				(TextView) findViewById(R.id.riding) };
		for (TextView tab : typeTabs) {
			tab.setOnClickListener(onClickListener);
		}
		findViewById(R.id.options).setOnClickListener(onClickListener);
		modeTv = (TextView) findViewById(R.id.tv_mode_value);
		targetTv = (TextView) findViewById(R.id.tv_target_value);
		
		gestureDetector = new GestureDetector(this, gestureListener);
		findViewById(R.id.layout_track).setOnTouchListener(onTouchListener);
	}
	
	private void initGrid() {
		mGridView = (GridView) findViewById(R.id.gridView);
		mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		mGridView.setOnTouchListener(onTouchListener);
		itemDescs = ResourceUtil.parseStringArray(this, R.array.item_desc);
		filteredGridData = new ArrayList<HashMap<String, Object>>();
	}
	
	/**
	 * Selects the type's tab and shows its latest track.
	 */
	private void doType(int type) {
		selectTab(type);
		doLatest();
	}
	
	private void selectTab(int type) {
		selectType = type;
		for (int i = 0; i < typeTabs.length; i++) {
			// The index equals the type constant, so for types 0 to 2 exactly the matching tab is
			// selected.
			typeTabs[i].setSelected(i == type);
		}
	}
	
	private void doLatest() {
		refreshAll(TrackBiz.getInstance().getLatestTrackData(selectType));
	}
	
	private void doNextTrack() {
		// With no track shown there is no start time to search from, so swipes are ignored.
		if (trackEntity == null) {
			return;
		}
		// The query returns the first track of the type that starts after the shown one; null
		// means the shown track is the newest.
		TrackEntity entity = TrackBiz.getInstance().getNextGpsData(trackEntity.getStart(), selectType);
		if (entity == null) {
			Toast.makeText(this, R.string.popup_msg_is_latest, Toast.LENGTH_SHORT).show();
		} else {
			refreshAll(entity);
		}
	}
	
	private void doPreviousTrack() {
		if (trackEntity == null) {
			return;
		}
		// The query returns the newest track of the type that starts before the shown one; null
		// means the shown track is the oldest.
		TrackEntity entity = TrackBiz.getInstance().getPreviousGpsData(trackEntity.getStart(), selectType);
		if (entity == null) {
			Toast.makeText(this, R.string.popup_msg_is_earlist, Toast.LENGTH_SHORT).show();
		} else {
			refreshAll(entity);
		}
	}
	
	private void doOptions() {
		Intent intent = new Intent(this, OptionsActivity.class);
		// Passes the preference key, not the type, so OptionsActivity reads and writes that type's
		// option directly.
		intent.putExtra(EXTRA_OPTION_KEY, TrackConfig.getOptionKey(selectType));
		startActivityForResult(intent, REQUEST_OPTIONS);
	}
	
	private void refreshAll(TrackEntity entity) {
		// Stored first because updateCalendarBar and refreshGridView read the field rather than
		// the argument.
		trackEntity = entity;
		updateCalendarBar();
		if (entity == null) {
			modeTv.setText(R.string.init_placeholder);
			targetTv.setText(R.string.init_placeholder);
		} else {
			modeTv.setText(TrackBiz.getInstance().getModeName(entity));
			targetTv.setText(TrackBiz.getInstance().getTarget(entity));
		}
		refreshGridView();
	}
	
	/**
	 * The calendar button shows the track's start, and the latest button is shown while an older
	 * track of the type is shown.
	 */
	private void updateCalendarBar() {
		if (trackEntity == null) {
			calendarBtn.setText(R.string.no_data);
			todayBtn.setVisibility(View.INVISIBLE);
			return;
		}
		calendarBtn.setText(DateUtil.toDateTimeString(trackEntity.getStart()));
		TrackEntity latest = TrackBiz.getInstance().getLatestTrackData(selectType);
		// Starts are compared as strings, and equal strings mean the latest track is the one
		// shown. With no latest track the button stays hidden.
		if (latest != null && !latest.getStart().equals(trackEntity.getStart())) {
			todayBtn.setVisibility(View.VISIBLE);
		} else {
			todayBtn.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * The type's options are positions into item_desc, as OptionsActivity stores them; the unit
	 * arrays list their entries in the same order.
	 */
	private void refreshGridView() {
		// The unit array is chosen on each call, so a unit change in settings shows on the next
		// refresh.
		int npItemUnitArrayId = R.array.item_unit;
		if (!SettingConfig.isMetric()) {
			npItemUnitArrayId = R.array.item_unit_imperial;
		}
		SparseArray<String> itemUnits = ResourceUtil.parseStringArray(this, npItemUnitArrayId);
		int[] filterIndexs = TrackConfig.getOption(selectType);
		
		filteredGridData.clear();
		// The option is matched against position i, while the value is picked by the key at that
		// position. For example, option [3, 0] makes cells from only the first and fourth entries,
		// in item_desc order, whatever order the option lists them in.
		for (int i = 0; i < itemDescs.size(); i++) {
			if (isValid(filterIndexs, i)) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put(ITEM_VALUE, getItemValue(trackEntity, itemDescs.keyAt(i)));
				map.put(ITEM_UNIT, itemUnits.valueAt(i));
				map.put(ITEM_DESC, itemDescs.valueAt(i));
				filteredGridData.add(map);
			}
		}
		// A new adapter is built on each refresh, so the list filled above is what the grid shows.
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, filteredGridData, R.layout.track_grid_item,
				new String[] { ITEM_VALUE, ITEM_UNIT, ITEM_DESC }, new int[] { R.id.item_num, R.id.item_unit, R.id.item_desc });
		mGridView.setAdapter(simpleAdapter);
	}
	
	/**
	 * A linear scan over the option. An empty option matches nothing, which gives an empty grid.
	 */
	private boolean isValid(int[] filterIndexs, int index) {
		for (int i = 0; i < filterIndexs.length; i++) {
			if (filterIndexs[i] == index) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * A null entity shows "--" in every cell, as does a value that prints as "0" or "0.0".
	 */
	private String getItemValue(TrackEntity entity, int itemIndex) {
		// Starts empty so the number cases can append to it to become strings. For example, zero
		// steps gives "0", which is then shown as "--".
		String itemValue = "";
		if (entity == null) {
			return "--";
		}
		TrackBiz trackBiz = TrackBiz.getInstance();
		// The item key picks the TrackBiz getter or entity field for the cell. An unknown key
		// leaves the empty string.
		switch (itemIndex) {
		case 0:
			itemValue = trackBiz.getWorkoutTimeHHMMSS(entity);
			break;
		case 1:
			itemValue = itemValue + trackBiz.getDistance(entity);
			break;
		case 2:
			itemValue = itemValue + trackBiz.getCalories(entity);
			break;
		case 3:
			itemValue = itemValue + trackBiz.getPace(entity);
			break;
		case 4:
			itemValue = itemValue + entity.getHrm_avg();
			break;
		case 5:
			itemValue = itemValue + entity.getHrm_max();
			break;
		case 6:
			itemValue = itemValue + entity.getHrm_min();
			break;
		case 7:
			itemValue = trackBiz.getAvgSpeed(entity);
			break;
		case 8:
			itemValue = trackBiz.getMaxSpeed(entity);
			break;
		case 9:
			itemValue = trackBiz.getMinSpeed(entity);
			break;
		case 10:
			itemValue = trackBiz.getVerticalAvgSpeed(entity);
			break;
		case 11:
			itemValue = trackBiz.getVerticalMaxSpeed(entity);
			break;
		case 12:
			itemValue = trackBiz.getVerticalMinSpeed(entity);
			break;
		case 13:
			itemValue = trackBiz.getTime(entity);
			break;
		case 14:
			itemValue = itemValue + entity.getStep();
			break;
		case 15:
			itemValue = String.format(Locale.US, "%.1f", trackBiz.getAverageAltitude(entity));
			break;
		case 16:
			itemValue = trackBiz.getAscent(entity);
			break;
		case 17:
			itemValue = trackBiz.getDescent(entity);
			break;
		default:
			break;
		}
		// TrackBiz formats decimals with Locale.US and one digit, so a zero speed comes out as
		// "0.0" and is caught here too.
		if (itemValue.equals("0") || itemValue.equals("0.0")) {
			itemValue = "--";
		}
		return itemValue;
	}
	
	@Override
	protected void onCalendarBtnClicked() {
		// The list replies with the picked track's start time and type, both as strings.
		Intent intent = new Intent(this, TrackListActivity.class);
		startActivityForResult(intent, REQUEST_CALENDAR);
	}
	
	/**
	 * The options are already stored when OptionsActivity returns. A track picked in the list is
	 * shown under its own type.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.d(TAG, StringUtil.format("onActivityResult(): requestCode={0}, resultCode={1}", requestCode, resultCode));
		// Cancelled replies, such as leaving OptionsActivity with cancel, change nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case REQUEST_OPTIONS:
			refreshGridView();
			break;
		case REQUEST_CALENDAR: {
			String startTime = data.getStringExtra(TrackListActivity.EXTRA_START_TIME);
			// The tab is switched before refreshAll so the later next, previous and latest
			// searches use the picked track's type.
			selectTab(Integer.parseInt(data.getStringExtra(TrackListActivity.EXTRA_TYPE)));
			refreshAll(TrackBiz.getInstance().getTrackDataByStartTime(startTime));
			break;
		}
		default:
			break;
		}
	}
	
	@Override
	protected void onTodayBtnClicked() {
		doLatest();
	}
	
	@Override
	protected void onSyncSucceed() {
		// Redraws the held entity as it is rather than reloading it. Only when no track is shown
		// does it look for the type's latest track.
		refreshAll(trackEntity == null ? TrackBiz.getInstance().getLatestTrackData(selectType) : trackEntity);
	}
	
	@Override
	protected void onMassDataFinished() {
		super.onMassDataFinished();
		// tracks read from the watch: show the latest of the type
		doLatest();
	}
}
