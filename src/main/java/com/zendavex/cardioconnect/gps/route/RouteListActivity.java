/*
 * Lists the names of stored, non-deleted routes, newest first. When one is tapped, its name and
 * start time go back to the calling activity as a result and the screen closes. The rows come from
 * RouteBiz.getAllNameAndStartTime and are kept in routeList, so a tapped position maps back to its
 * row.
 */
package com.zendavex.cardioconnect.gps.route;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zendavex.cardioconnect.R;
import com.zendavex.library.utils.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RouteListActivity extends BaseActivity {

    public static final String EXTRA_NAME = "extra_name";
    public static final String EXTRA_START = "extra_start";
    public static final String NAME = "name";
    public static final String DESC = "desc";

    /**
     * Holds the {name, start} rows in the same order as the list items, so a click position
     * indexes straight into it.
     */
    private List<String[]> routeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.route_list);
        initListView();
    }

    private void initListView() {
        ListView listView = (ListView) findViewById(R.id.route_list);
        List<HashMap<String, Object>> data = new ArrayList<>();
        // Loaded once in onCreate; routes added while this screen is open only appear once it is
        // created again.
        routeList = RouteBiz.getInstance().getAllNameAndStartTime();
        String name ;
        for (int i = 0; routeList != null && i < routeList.size(); i++) {
            HashMap<String, Object> item = new HashMap<>();
            name = routeList.get(i)[0];

            item.put(NAME, name);
            data.add(item);
        }

        SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.route_list_item, new String[]{NAME}, new int[]{R.id.route_name});
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                doItemClick(position);
            }
        });
    }

    private String buildDesc(String[] oneRoute) {
        return oneRoute[1] + "(" + oneRoute[3] + "," + oneRoute[4] + ")" +"-->" +
                oneRoute[2] + "(" + oneRoute[5] + "," + oneRoute[6] + ")";
    }

    private void doItemClick(int position) {
        Intent intent = new Intent();
        // Position 0 is the name and position 1 the start time, matching the columns of
        // getAllNameAndStartTime.
        intent.putExtra(EXTRA_NAME, routeList.get(position)[0]);
        intent.putExtra(EXTRA_START, routeList.get(position)[1]);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Only the back button is handled, and it closes without setResult, so the caller receives no
     * route.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
