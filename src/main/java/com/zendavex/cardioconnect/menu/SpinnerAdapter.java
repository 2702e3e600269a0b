package com.zendavex.cardioconnect.menu;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.zendavex.cardioconnect.R;
import com.zendavex.cardioconnect.TitleBarActivity;
import com.zendavex.cardioconnect.TitleBarUtil;
import com.zendavex.library.utils.ResourceUtil;
import com.zendavex.library.utils.zhy.L;

/**
 * The title's drop-down of pages. It lists the entries of dropdown_name / dropdown_icon at the
 * positions TitleBarUtil.getSpinnerFilter gives for the device, and starts the page of the picked
 * entry with its name and icon as the title extras.
 */
public class SpinnerAdapter extends BaseAdapter {
	private static final String TAG = "SpinnerAdapter";

	/**
	 * The page of each dropdown_name entry, by position. Class names, so a page joins the drop-down
	 * by its entry here.
	 */
	private static final String[] PAGES = {
			"com.zendavex.cardioconnect.pedometer.PedometerActivity",
			"com.zendavex.cardioconnect.hrm.HrmIntervalActivity",
			"com.zendavex.cardioconnect.pedometer.Pedometer353Activity",
			"com.zendavex.cardioconnect.gps.track.TrackActivity",
			"com.zendavex.cardioconnect.gps.poi.PoiActivity",
			"com.zendavex.cardioconnect.gps.route.RouteActivity",
	};

	private final Activity activity;
	private final TextView titleTv;
	private final String[] names;
	private final int[] icons;
	private final int[] filter;
	private ListPopupWindow popup;

	public SpinnerAdapter(Activity activity, TextView titleTv) {
		this.activity = activity;
		this.titleTv = titleTv;
		names = activity.getResources().getStringArray(R.array.dropdown_name);
		icons = ResourceUtil.getDrawableIds(activity, R.array.dropdown_icon);
		filter = TitleBarUtil.getSpinnerFilter(activity);
	}

	/**
	 * Drops the list down under the title.
	 */
	public void go() {
		popup = new ListPopupWindow(activity);
		popup.setAnchorView(titleTv);
		popup.setAdapter(this);
		popup.setModal(true);
		popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				popup.dismiss();
				startPage(position);
			}
		});
		popup.show();
	}

	/**
	 * The main page (the first entry) is brought back rather than started again; any other page is
	 * started on top of it, and a page other than the main one gives way to the picked one.
	 */
	private void startPage(int position) {
		int index = filter[position];
		String page = PAGES[index];
		L.i(TAG, "startPage: " + page);
		if (page.equals(activity.getClass().getName())) {
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(activity, page);
		intent.putExtra(TitleBarActivity.EXTRA_TITLE_NAME, names[index]);
		intent.putExtra(TitleBarActivity.EXTRA_TITLE_ICON, icons[index]);
		if (position == 0) {
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		activity.startActivity(intent);
		if (!PAGES[filter[0]].equals(activity.getClass().getName())) {
			activity.finish();
		}
	}

	@Override
	public int getCount() {
		return filter.length;
	}

	@Override
	public Object getItem(int position) {
		return names[filter[position]];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView itemTv = (TextView) convertView;
		if (itemTv == null) {
			itemTv = (TextView) LayoutInflater.from(activity).inflate(R.layout.spinner_menu, parent, false);
		}
		itemTv.setText(names[filter[position]]);
		itemTv.setCompoundDrawablesWithIntrinsicBounds(icons[filter[position]], 0, 0, 0);
		return itemTv;
	}
}
