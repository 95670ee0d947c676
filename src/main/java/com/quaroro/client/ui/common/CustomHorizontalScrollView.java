/*
 * Calls super first so the view's own scroll handling runs, then passes the new and old horizontal
 * positions to the one listener set, if any; the vertical values are dropped. Setting a new
 * listener replaces the old one, and null stops forwarding.
 */
package com.quaroro.client.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports each scroll to its listener.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

	public interface OnScrollChangedListener {
		void onScrollChanged(HorizontalScrollView scrollView, int x, int oldx);
	}

	private OnScrollChangedListener onScrollChangedListener;

	public CustomHorizontalScrollView(Context context) {
		super(context);
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.onScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		if (onScrollChangedListener != null)
			onScrollChangedListener.onScrollChanged(this, x, oldx);
	}
}
