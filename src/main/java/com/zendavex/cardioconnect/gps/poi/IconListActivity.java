/*
 * Shows every POI icon image with its name in a list. When a row is tapped, the activity returns
 * that row's position to the caller as the EXTRA_POSITION result and closes.
 */
package com.zendavex.cardioconnect.gps.poi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zendavex.cardioconnect.R;
import com.zendavex.library.utils.BaseActivity;
import com.zendavex.library.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 显示所有poi icon，点击其中一项后返回selection index
 */
public class IconListActivity extends BaseActivity {

	@SuppressWarnings("unused")
	private static final String TAG = IconListActivity.class.getSimpleName();
	private static final String ICON = "icon";
	private static final String NAME = "name";
	public static final String EXTRA_POSITION = "extra_position";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_icons_list);
		initListView();
	}

	private void initListView() {
		ListView iconsListView = (ListView) findViewById(R.id.poi_icons_list);

		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		String[] nameArray = getResources().getStringArray(R.array.poi_icons_name);
		int[] imageArray = ResourceUtil.getDrawableIds(this, R.array.poi_icons_image);
		// Pairs images and names by index, so the name array needs at least as many entries as the
		// image array. If the image array is null, the list is empty.
		for (int i = 0; null != imageArray && i < imageArray.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put(ICON, imageArray[i]);
			item.put(NAME, nameArray[i]);
			list.add(item);
		}

		// Binds the ICON value to the image view and the NAME value to the text view, matched by
		// order in the two arrays.
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.poi_icons_item, new String[] {
				ICON, NAME }, new int[] { R.id.icons_image, R.id.icons_name });
		iconsListView.setAdapter(adapter);
		iconsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				doItemClick(position);
			}
		});
	}

	/**
	 * The position is the row index, which equals the index into both resource arrays. The caller
	 * reads it from EXTRA_POSITION after RESULT_OK.
	 */
	private void doItemClick(int position) {
		Intent intent = new Intent();
		intent.putExtra(EXTRA_POSITION, position);
		setResult(RESULT_OK, intent);
		finish();
	}
}
