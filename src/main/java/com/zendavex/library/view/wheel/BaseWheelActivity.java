package com.zendavex.library.view.wheel;

import android.app.Activity;
import android.view.View;

/**
 * A screen of up to getWheelCount() wheels. The subclass hands out its wheels and the items of
 * each, and reads and writes its value through the helpers here; it hears through
 * onScrollingFinished when the user has moved a wheel.
 */
public abstract class BaseWheelActivity extends Activity implements WheelView.OnWheelScrollListener {

	/**
	 * The value the wheels show, in the subclass's form.
	 */
	protected abstract String getStringValue();

	/**
	 * Moves the wheels to the value, in the subclass's form.
	 */
	protected abstract void setStringValue(String value);

	/**
	 * The items of the wheel at wheelIndex.
	 */
	protected abstract String[] getContent(int wheelIndex);

	protected abstract WheelView getWheel(int index);

	protected abstract int getWheelCount();

	@Override
	public void onScrollingFinished(WheelView wheel) {
	}

	/**
	 * Shows the wheels at the given indexes, each filled from getContent, and hides the others.
	 */
	protected void showWheel(int... indexes) {
		for (int i = 0; i < getWheelCount(); i++) {
			getWheel(i).setVisibility(View.GONE);
		}
		for (int index : indexes) {
			WheelView wheel = getWheel(index);
			wheel.setItems(getContent(index));
			wheel.setOnScrollListener(this);
			wheel.setVisibility(View.VISIBLE);
		}
	}

	protected void setLabel(int resId, int wheel) {
		getWheel(wheel).setLabel(getString(resId));
	}

	/**
	 * The text of the current item of the wheel.
	 */
	protected String getStringValue(int wheel) {
		WheelView view = getWheel(wheel);
		return view.getItems()[view.getCurrentItem()];
	}

	protected int getIntValue(int wheel) {
		return Integer.parseInt(getStringValue(wheel));
	}

	/**
	 * Moves the wheel to the item whose text equals value; a value that is no item leaves the
	 * wheel where it is.
	 */
	protected void setStringValue(String value, int wheel, boolean animated) {
		WheelView view = getWheel(wheel);
		String[] items = view.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(value)) {
				view.setCurrentItem(i, animated);
				return;
			}
		}
	}

	protected void setContent(String[] content, int wheel) {
		getWheel(wheel).setItems(content);
	}
}
