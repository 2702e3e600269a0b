/*
 * Lists the stored POIs from PoiBiz and acts on the one tapped. onCreate loads the icon drawable
 * ids, wires the views and fills the list. A row tap sets selectedPoi and shows its name and icon.
 * The three controls then change its icon (through IconListActivity and onActivityResult), save it
 * or delete it. Every save, delete, sync or mass-data read rebuilds the list from the database.
 */
package com.zendavex.cardioconnect.gps.poi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zendavex.cardioconnect.BleSportsApplication;
import com.zendavex.cardioconnect.R;
import com.zendavex.cardioconnect.TitleBarActivity;
import com.zendavex.cardioconnect.db.PoiEntity;
import com.zendavex.cardioconnect.db.SyncEntity;
import com.zendavex.cardioconnect.util.StringUtil;
import com.zendavex.library.utils.ResourceUtil;
import com.zendavex.library.utils.zhy.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The POIs stored for the 353 watch. The one picked in the list can get another icon from
 * IconListActivity, be saved and sent to the watch, or be deleted. The icon of a POI is its
 * position in poi_icons_image.
 */
public class PoiActivity extends TitleBarActivity {
	private static final String TAG = "PoiActivity";
	/**
	 * Request code for the icon picker; onActivityResult acts only on a result carrying it.
	 */
	private static final int REQUEST_ICON = 57;
	/**
	 * Map keys that SimpleAdapter pairs, in order, with the row's image and text views.
	 */
	private static final String ICON = "icon";
	private static final String NAME = "name";

	private ListView poiListView;
	private TextView poiNameTv;
	private ImageView iconIv;
	/**
	 * Drawable ids indexed by a POI's icon value; getIconId reads it, so it must be loaded before
	 * the first refreshList.
	 */
	private int[] icons;
	/**
	 * Rows are built in this list's order, so a row position indexes it directly.
	 */
	private List<PoiEntity> poiList;
	/**
	 * The POI picked in the list; its icon changes here until it is saved.
	 */
	private PoiEntity selectedPoi;

	private final View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Every control needs a picked POI; without one, a tap does nothing.
			if (selectedPoi == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.layout_icon:
				startActivityForResult(new Intent(PoiActivity.this, IconListActivity.class), REQUEST_ICON);
				break;
			case R.id.btn_save:
				doSave();
				break;
			case R.id.btn_delete:
				doDelete();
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
		setContentView(R.layout.poi);
		setShowCalendarBar(false);
		icons = ResourceUtil.getDrawableIds(this, R.array.poi_icons_image);
		findView();
		refreshList();
	}

	private void findView() {
		poiListView = (ListView) findViewById(android.R.id.list);
		poiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Safe as long as poiList is the list the current adapter was built from, which
				// refreshList ensures by setting both together.
				selectPoi(poiList.get(position));
			}
		});
		poiNameTv = (TextView) findViewById(R.id.poi_name);
		iconIv = (ImageView) findViewById(R.id.icons_image);
		findViewById(R.id.layout_icon).setOnClickListener(onClickListener);
		findViewById(R.id.btn_save).setOnClickListener(onClickListener);
		findViewById(R.id.btn_delete).setOnClickListener(onClickListener);
	}

	private void refreshList() {
		poiList = PoiBiz.getInstance().getAllPoiData();
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (PoiEntity poi : poiList) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put(ICON, getIconId(poi.getIcon()));
			item.put(NAME, poi.getName());
			data.add(item);
		}
		poiListView.setAdapter(new SimpleAdapter(this, data, R.layout.poi_icons_item, new String[] { ICON, NAME },
				new int[] { R.id.icons_image, R.id.icons_name }));
	}

	/**
	 * An icon the app has no image for shows none.
	 */
	private int getIconId(int icon) {
		// With 10 images, icon 3 gives the fourth image, while icon 12 or -1 gives 0, which leaves
		// the image view empty.
		return icon >= 0 && icon < icons.length ? icons[icon] : 0;
	}

	private void selectPoi(PoiEntity poi) {
		selectedPoi = poi;
		if (poi == null) {
			poiNameTv.setText(R.string.init_placeholder);
			// Resource id 0 clears the image.
			iconIv.setImageResource(0);
		} else {
			poiNameTv.setText(poi.getName());
			iconIv.setImageResource(getIconId(poi.getIcon()));
		}
	}

	/**
	 * The POI is stored for the next sync, then written to the watch when it is connected.
	 */
	private void doSave() {
		// Flagged before the update, so the stored row is picked up by the next sync.
		selectedPoi.setSync_status(SyncEntity.SYNC_STATUS_NEEDED);
		PoiBiz.getInstance().updatePoiData(selectedPoi);
		// Rebuilds the rows so the list shows the new icon.
		refreshList();
		if (BleSportsApplication.getInstance().isBleConnected()) {
			BlePoiOperation.getInstance().writePoi2Device(selectedPoi);
		} else {
			Toast.makeText(this, R.string.connect_pedometer_first, Toast.LENGTH_SHORT).show();
		}
	}

	private void doDelete() {
		PoiBiz.getInstance().delete(selectedPoi);
		// Clears the pick, so the buttons do nothing until another row is tapped.
		selectPoi(null);
		refreshList();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.d(TAG, StringUtil.format("onActivityResult(): requestCode={0}, resultCode={1}", requestCode, resultCode));
		if (resultCode == RESULT_OK && requestCode == REQUEST_ICON) {
			// The picked position becomes the icon value, or 0 without the extra; it stays only in
			// memory until doSave stores it.
			selectedPoi.setIcon(data.getIntExtra(IconListActivity.EXTRA_POSITION, 0));
			iconIv.setImageResource(getIconId(selectedPoi.getIcon()));
		}
	}

	/**
	 * The today button has no action on this page.
	 */
	@Override
	protected void onTodayBtnClicked() {
	}

	@Override
	protected void onSyncSucceed() {
		// Rows may have changed on the server side, so the list is read again.
		refreshList();
	}

	@Override
	protected void onMassDataFinished() {
		super.onMassDataFinished();
		// POIs read from the watch
		refreshList();
	}
}
