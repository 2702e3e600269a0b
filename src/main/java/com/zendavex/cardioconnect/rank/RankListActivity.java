/*
 * Shows the weekly step rank list: onCreate sets the layout, then initListView sets the title,
 * loads the rows from RankBiz once and hands them to an inner adapter. The adapter numbers rows by
 * list position, so the displayed rank depends on the descending-value order of the RankBiz query.
 */
package com.zendavex.cardioconnect.rank;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavex.cardioconnect.BackTitleBarActivity;
import com.zendavex.cardioconnect.R;
import com.zendavex.cardioconnect.db.RankEntity;

import java.util.ArrayList;
import java.util.List;

public class RankListActivity extends BackTitleBarActivity {
    public static final String EXTRA_START_TIME = "extra_start_time";

    private List<RankEntity> dataList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rank_list);

        initListView();
    }

    private void initListView() {
        setTitleString(R.string.rank_weekly);

        ListView listView = (ListView) findViewById(R.id.lv_rank);

        // Loaded once per onCreate on the main thread; nothing reloads the list while the screen
        // stays open.
        dataList = RankBiz.getInstance().getRankOfStepWeek();
        listView.setAdapter(new HistoryAdapter(RankListActivity.this, dataList));

    }


    class HistoryAdapter extends BaseAdapter {

        List<RankEntity> ranks;
        Context context;

        LayoutInflater inflater;

        public HistoryAdapter(final Context context, List<RankEntity> ranks) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            // A null list, which RankBiz returns when its query fails, becomes an empty list so
            // getCount returns 0 instead of throwing.
            if (ranks != null) {
                this.ranks = ranks;
            } else {
                this.ranks = new ArrayList<RankEntity>();
            }
        }

        @Override
        public int getCount() {
            return ranks.size();
        }

        @Override
        public Object getItem(int position) {
            return ranks.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewGroup vg = null;
            // A recycled row is reused as is; both of its TextViews are overwritten below, so no
            // stale text remains.
            if (convertView != null)
                vg = (ViewGroup) convertView;
            else {
                vg = (ViewGroup) inflater.inflate(R.layout.rank_list_item, null);
            }

            RankEntity one = (RankEntity) this.getItem(position);

            // 内容
            TextView userNameTv = (TextView) vg.findViewById(R.id.tv_user_name);
            TextView stepTv = (TextView) vg.findViewById(R.id.tv_step_num);

            // Rank is position plus one, so the first row reads "1: " followed by that row's user
            // id.
            String rankLabel = String.format("%d: %s", position + 1, one.getUser_id());
            userNameTv.setText(rankLabel);
            // Appending a space makes the argument a String, so the value is shown as text.
            stepTv.setText(one.getValue() + " ");

            return vg;
        }
    }
}
