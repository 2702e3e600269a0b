package com.zendavex.cardioconnect.gps.route;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavex.cardioconnect.BleSportsApplication;
import com.zendavex.cardioconnect.R;
import com.zendavex.cardioconnect.TitleBarActivity;
import com.zendavex.cardioconnect.db.RouteEntity;
import com.zendavex.cardioconnect.util.StringUtil;
import com.zendavex.library.utils.DateUtil;
import com.zendavex.library.utils.zhy.L;

/**
 * One stored route of the 353 watch, the latest first. The calendar button picks another in
 * RouteListActivity; the route shown can be sent to the watch or deleted.
 */
public class RouteActivity extends TitleBarActivity {
	private static final String TAG = "RouteActivity";
	private static final int REQUEST_ROUTE_LIST = 58;

	private TextView routeNameTv;
	/**
	 * The route shown, null when none is stored.
	 */
	private RouteEntity route;

	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (route == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.btn_save:
				doSend();
				break;
			case R.id.btn_delete:
				RouteBiz.getInstance().deleteRoute(route);
				doLatest();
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
		setContentView(R.layout.route);
		routeNameTv = (TextView) findViewById(R.id.route_name);
		findViewById(R.id.btn_save).setOnClickListener(onClickListener);
		findViewById(R.id.btn_delete).setOnClickListener(onClickListener);
		todayBtn.setText(R.string.latest);
		doLatest();
	}

	private void doLatest() {
		refreshAll(RouteBiz.getInstance().getLatestRoute());
	}

	/**
	 * The calendar button shows the route's start, and the latest button is shown while an older
	 * route is shown.
	 */
	private void refreshAll(RouteEntity entity) {
		route = entity;
		if (entity == null) {
			routeNameTv.setText(R.string.init_placeholder);
			calendarBtn.setText(R.string.no_data);
			todayBtn.setVisibility(View.INVISIBLE);
			return;
		}
		routeNameTv.setText(entity.getName());
		calendarBtn.setText(DateUtil.toDateTimeString(entity.getStart()));
		RouteEntity latest = RouteBiz.getInstance().getLatestRoute();
		if (latest != null && !latest.getStart().equals(entity.getStart())) {
			todayBtn.setVisibility(View.VISIBLE);
		} else {
			todayBtn.setVisibility(View.INVISIBLE);
		}
	}

	private void doSend() {
		if (BleSportsApplication.getInstance().isBleConnected()) {
			BleRouteOperation.getInstance().writeRoute2Device(route);
		} else {
			Toast.makeText(this, R.string.connect_pedometer_first, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCalendarBtnClicked() {
		startActivityForResult(new Intent(this, RouteListActivity.class), REQUEST_ROUTE_LIST);
	}

	/**
	 * Routes are keyed on their start, so the picked one is read back by it.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.d(TAG, StringUtil.format("onActivityResult(): requestCode={0}, resultCode={1}", requestCode, resultCode));
		if (resultCode == RESULT_OK && requestCode == REQUEST_ROUTE_LIST) {
			refreshAll(RouteBiz.getInstance().getRouteDataByStartTime(data.getStringExtra(RouteListActivity.EXTRA_START)));
		}
	}

	@Override
	protected void onTodayBtnClicked() {
		doLatest();
	}

	@Override
	protected void onSyncSucceed() {
		refreshAll(route == null ? RouteBiz.getInstance().getLatestRoute() : route);
	}

	@Override
	protected void onMassDataFinished() {
		super.onMassDataFinished();
		// routes read from the watch
		doLatest();
	}
}
