package com.zendavex.library.view.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.zendavex.library.view.R;

/**
 * A vertical wheel of text items. The current item sits in the middle band, two items show above
 * and below it, and an optional label is drawn to the right of the current item. A drag or fling
 * moves the items and always comes to rest on one item; the listener hears when it has come to
 * rest. Text colour and size come from the styleable wheelView (numTextColor, numTextSize).
 */
public class WheelView extends View {

	/**
	 * Told when a scroll of the wheel has come to rest on an item.
	 */
	public interface OnWheelScrollListener {
		void onScrollingFinished(WheelView wheel);
	}

	private static final int VISIBLE_ITEMS = 5;
	private static final int JUSTIFY_MILLIS = 200;
	private static final int SET_ITEM_MILLIS = 400;
	private static final int LABEL_GAP = 8;

	private String[] items = new String[0];
	private int currentItem;
	private String label;

	private final Paint textPaint;
	private final Paint labelPaint;
	private final int itemHeight;
	private final Drawable centerDrawable;

	/**
	 * Pixels the items are moved down from their rest place, at most half an item.
	 */
	private float offset;
	private float lastTouchY;
	private int lastScrollY;
	private boolean isScrolling;
	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int minFlingVelocity;

	private OnWheelScrollListener scrollListener;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float defaultSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, getResources().getDisplayMetrics());
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.wheelView);
		int textColor = a.getColor(R.styleable.wheelView_numTextColor, Color.BLACK);
		float textSize = a.getDimension(R.styleable.wheelView_numTextSize, defaultSize);
		a.recycle();

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint = new Paint(textPaint);
		labelPaint.setTextSize(textSize * 0.7f);
		labelPaint.setTextAlign(Paint.Align.LEFT);

		itemHeight = (int) (textSize * 2);

		setBackgroundResource(R.drawable.libview_bg_wheel);
		centerDrawable = getResources().getDrawable(R.drawable.libview_bg_wheel_val, context.getTheme());

		scroller = new Scroller(context);
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	/**
	 * Replaces the items. The current index is kept, cut to the last item of the new list.
	 */
	public void setItems(String[] items) {
		this.items = items != null ? items : new String[0];
		if (currentItem > this.items.length - 1) {
			currentItem = Math.max(0, this.items.length - 1);
		}
		requestLayout();
		invalidate();
	}

	public String[] getItems() {
		return items;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * Moves to the item at index (cut to the list). Animated, it scrolls there and tells the
	 * listener when it comes to rest; otherwise it jumps there without telling.
	 */
	public void setCurrentItem(int index, boolean animated) {
		if (items.length == 0) {
			return;
		}
		index = Math.max(0, Math.min(items.length - 1, index));
		if (animated) {
			scroller.forceFinished(true);
			lastScrollY = 0;
			isScrolling = true;
			scroller.startScroll(0, 0, 0, (currentItem - index) * itemHeight, SET_ITEM_MILLIS);
		} else {
			scroller.forceFinished(true);
			isScrolling = false;
			offset = 0;
			currentItem = index;
		}
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		requestLayout();
		invalidate();
	}

	public void setOnScrollListener(OnWheelScrollListener listener) {
		this.scrollListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float maxWidth = 0;
		for (String item : items) {
			maxWidth = Math.max(maxWidth, textPaint.measureText(item));
		}
		float labelWidth = label != null ? labelPaint.measureText(label) + LABEL_GAP : 0;
		int width = (int) (maxWidth + labelWidth) + getPaddingLeft() + getPaddingRight() + itemHeight;
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int centerY = getHeight() / 2;
		centerDrawable.setBounds(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2);
		centerDrawable.draw(canvas);

		float labelWidth = label != null ? labelPaint.measureText(label) + LABEL_GAP : 0;
		float centerX = (getWidth() - labelWidth) / 2f;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		float baselineShift = -(fm.ascent + fm.descent) / 2f;
		int half = VISIBLE_ITEMS / 2;
		for (int i = -half - 1; i <= half + 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= items.length) {
				continue;
			}
			float y = centerY + i * itemHeight + offset;
			// items fade towards the edges
			float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * (half + 1)));
			textPaint.setAlpha((int) (255 * (1f - distance * 0.8f)));
			canvas.drawText(items[index], centerX, y + baselineShift, textPaint);
		}
		textPaint.setAlpha(255);

		if (label != null && items.length > 0) {
			float x = centerX + textPaint.measureText(items[currentItem]) / 2f + LABEL_GAP;
			canvas.drawText(label, x, centerY + baselineShift, labelPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || items.length == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);

		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			isScrolling = true;
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			doScroll(event.getY() - lastTouchY);
			lastTouchY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			lastScrollY = 0;
			if (Math.abs(velocity) > minFlingVelocity) {
				scroller.fling(0, 0, 0, velocity, 0, 0, -items.length * itemHeight, items.length * itemHeight);
				invalidate();
			} else {
				justify();
			}
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			invalidate();
		} else if (isScrolling) {
			justify();
		}
	}

	/**
	 * Moves the items by delta pixels, stepping the current item each time they pass half an item.
	 * At either end the items move at most half an item past their rest place.
	 */
	private void doScroll(float delta) {
		offset += delta;
		while (offset > itemHeight / 2f && currentItem > 0) {
			currentItem--;
			offset -= itemHeight;
		}
		while (offset < -itemHeight / 2f && currentItem < items.length - 1) {
			currentItem++;
			offset += itemHeight;
		}
		offset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, offset));
	}

	/**
	 * Brings the items back to rest on the current item, then tells the listener.
	 */
	private void justify() {
		int rest = Math.round(offset);
		if (rest != 0) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, -rest, JUSTIFY_MILLIS);
			invalidate();
		} else {
			offset = 0;
			isScrolling = false;
			invalidate();
			if (scrollListener != null) {
				scrollListener.onScrollingFinished(this);
			}
		}
	}
}
