/*
 * Feeds a weekly step ranking, shaped like a server reply, straight into SyncRank.saveDownData. It
 * then opens RankListActivity and checks its list. Rows must appear highest step count first, with
 * each user name prefixed by its place. The database and RankBiz singletons are reset after the
 * test.
 */
package com.zendavex.cardioconnect.sync;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zendavex.cardioconnect.BandSimulator;
import com.zendavex.cardioconnect.R;
import com.zendavex.cardioconnect.db.DatabaseHelper;
import com.zendavex.cardioconnect.rank.RankBiz;
import com.zendavex.cardioconnect.rank.RankListActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RankListTest {

	@After
	public void tearDown() throws Exception {
		// RankBiz and the database helper are singletons that would carry the stored ranking into
		// later tests.
		BandSimulator.resetSingletons(DatabaseHelper.class, RankBiz.class);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rankingListsTheSyncedRowsHighestFirst() throws Exception {
		// The reply lists the 1000-step user before the 3000-step user, so the screen must reorder
		// them.
		SyncRank.getInstance().saveDownData(new JSONObject("{\"result\":0,\"score_step_week\":["
				+ "{\"user_id\":\"one@mail.example\",\"step\":1000},{\"user_id\":\"two@mail.example\",\"step\":3000}]}"));

		RankListActivity rank = Robolectric.setupActivity(RankListActivity.class);
		assertEquals("Weekly ranking", ((TextView) rank.findViewById(R.id.tv_title)).getText().toString());
		ListView list = (ListView) rank.findViewById(R.id.lv_rank);
		ListAdapter adapter = list.getAdapter();
		assertEquals(2, adapter.getCount());
		// A null convertView makes the adapter build a fresh row.
		View first = adapter.getView(0, null, list);
		assertEquals("1: two@mail.example", text(first, R.id.tv_user_name));
		// The step count text carries a trailing space.
		assertEquals("3000 ", text(first, R.id.tv_step_num));
		assertEquals("2: one@mail.example", text(adapter.getView(1, null, list), R.id.tv_user_name));
	}
}
