/*
 * Wraps each subclass screen in a shared layout that has a title text view. onCreate installs that
 * frame, and the setContentView overrides place subclass content into its container instead of
 * replacing the whole window. Subclasses must call super.onCreate before setting content or
 * titles, because container and titleTv are null until then.
 */
package com.zendavex.cardioconnect;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zendavex.library.utils.BaseActivity;

/**
 * 返回标题栏Activity
 */
public abstract class BackTitleBarActivity extends BaseActivity {
	private static final String TAG = "BackTitleBarActivity";

	private TextView titleTv;

	private FrameLayout container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This calls the base version directly, because this class's own override would try to
		// inflate into a container that has not been looked up yet.
		super.setContentView(R.layout.back_title_bar);

		this.container = (FrameLayout) this.findViewById(R.id.container);
		this.initTitleBar();
	}

	private void initTitleBar() {
		this.titleTv = (TextView) this.findViewById(R.id.tv_title);
	}

	protected void setTitleString(String titleString) {
		if (titleString != null) {
			titleTv.setText(titleString);
		}
	}

	protected void setTitleString(int titleResId) {
		titleTv.setText(titleResId);
	}

	protected String getTitleString() {
		return titleTv.getText().toString();
	}

	public void onBackBtnClick(View v) {
		finish();
	}

	@Override
	public void setContentView(int layoutResID) {
		LayoutInflater.from(this).inflate(layoutResID, container);
	}

	@Override
	public void setContentView(View view) {
		this.container.addView(view);
	}

	@Override
	public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
		this.container.addView(view, params);
	}

}
