package com.quaroro.client.ui.common;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaroro.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout that arranges its children in a horizontal list that can be scrolled.
 * Children are selectable by mean of a title, displayed on each child object.
 * Each child represents a "category", and can be selected by pressing it.
 */
public class ScrollSelector extends RelativeLayout {
	/** List of items held by this component */
	private ArrayList<? extends ScrollSelectorItem> items = null;
	/** Listener that will receive all notifications of new selections */
	private OnItemSelectListener onItemSelectListener = null;
	
	/** The scroll view containing all the items in the list (must be declared in xml layout) */
	private CustomHorizontalScrollView scrollView = null;
	private OnHorizontalScrollChangedListener onHorizontalScrollChangedListener = null;
	
	/** The linear layout that groups all children */
	private LinearLayout itemsContainer = null;

	/** The scroll button to the left (must be declared in xml layout) */
	private ImageButton leftButton = null;
	/** The scroll button to the right (must be declared in xml layout) */
	private ImageButton rightButton = null;

	/** Currently selected button */
	private Button selectedButton = null;
	/** Index of currently selected button */
	private int selectedIndex = -1;
	
	private ArrayList<Integer> cumulativeWidths = new ArrayList<Integer>();
	
	/**
	 * If true, we need to recompute the visibility of right button during next layout phase.
	 * This is needed because the scroll view cannot be measured before at least one layout phase.
	 */
	private boolean needsUpdateOnLayout = true;
	
	public ScrollSelector(Context context) {
		this(context, null);
	}
	
	public ScrollSelector(final Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// Query the layout inflater
		LayoutInflater inflater = LayoutInflater.from(context);
		
		// Inflate ourself
		RelativeLayout rootView = (RelativeLayout) inflater.inflate(R.layout.scroll_selector, this, false);
			
		if (attrs == null) {
			// If none specified, set layout params with preferred sizes
			setLayoutParams(rootView.getLayoutParams());
		}
		
		// Transfer children from our rootview to the component itself
		int childCount = rootView.getChildCount();
		for (int i = 0 ; i < childCount ; i++) {
			View child = rootView.getChildAt(0);
			rootView.removeViewAt(0);
			addView(child);
		}

		// Get references to components
		scrollView = (CustomHorizontalScrollView) findViewById(R.id.scrollSelector_scrollView);
		itemsContainer = (LinearLayout) findViewById(R.id.scrollSelector_itemsContainer);
		leftButton = (ImageButton) findViewById(R.id.scrollSelector_leftButton);
		rightButton = (ImageButton) findViewById(R.id.scrollSelector_rightButton);
		
		onHorizontalScrollChangedListener = new OnHorizontalScrollChangedListener();
		scrollView.setOnScrollChangedListener(onHorizontalScrollChangedListener);
		
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select the previous item if any
				selectPreviousItem();
			}
		});
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Select the next item if any
				selectNextItem();
			}
		});
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// Update data required to make visibility computations
		onHorizontalScrollChangedListener.updateMaxX();
		updateCumulativeWidths();
		
		// If needed, compute initial visibility of right button once
		// the scroll view has a valid width
		if (needsUpdateOnLayout && scrollView.getWidth() > 0) {
			updateRightButtonVisibility();
			needsUpdateOnLayout = false;
		}
	}
	
	/**
	 * Selects the item at the given position. If the position is invalid, nothing happens.
	 * So this can be called even if the items list is empty or null.
	 * @param index Index of the item to select
	 */
	public void setSelectedIndex(int index) {
		if (items == null) return;

		if (index >= 0 && index < items.size()) {
			Button b = (Button) itemsContainer.getChildAt(index).findViewById(R.id.scrollSelector_item_title);
			b.setTypeface(null, Typeface.BOLD);
			setSelectedButton(b);
		}
	}
	
	/**
	 * Sets the given button as the only selected one.
	 * It will call the registered listener if there is one, and will scroll to the button.
	 * @param b The button to select
	 */
	private void setSelectedButton(Button b) {
		if (selectedButton != null)
			selectedButton.setSelected(false);
		
		b.setSelected(true);
		selectedButton = b;
		
		ScrollSelectorItem item = ((ScrollSelectorItem) b.getTag());
		selectedIndex = items.indexOf(item);
		
		// Compute the scrollx value so that the item is centered by taking
		// into account the current width of the scrollView, width of the item
		// and size of left button.
		int scrollx = 0;
		if (selectedIndex > 0)
			scrollx = cumulativeWidths.get(selectedIndex - 1) - leftButton.getWidth();

		int x = scrollx;
		scrollx -= (scrollView.getWidth() - b.getWidth()) / 2 - leftButton.getWidth();
		if (scrollx > x) {
			// Never scroll further to the right than the item's own position
			scrollx = x;
		}
		
		// Scroll towards button with a bit of animation :)
		scrollView.smoothScrollTo(scrollx, 0);
		
		if (onItemSelectListener != null) {
			onItemSelectListener.onItemSelect(item, selectedIndex);
		}
			
		for (ScrollSelectorItem it : items) {
			Button btn = (Button)findViewWithTag(it);
			btn.setTypeface(null, Typeface.NORMAL);
		}
		selectedButton.setTypeface(null, Typeface.BOLD);
	}
	
	/**
	 * Selects the previous item in the list.
	 * If the list of items is not initialized, does nothing.
	 */
	private void selectPreviousItem() {
		if (selectedIndex > 0)
			setSelectedIndex(selectedIndex - 1);
	}
	
	/**
	 * Selects the next item in the list.
	 * If the list of items is not initialized, does nothing.
	 */
	private void selectNextItem() {
		if (items != null && selectedIndex < (items.size() - 1))
			setSelectedIndex(selectedIndex + 1);
	}
	
	/**
	 * Updates the view from content.
	 * Updates, for example, selected button visibility, ...
	 */
	private void updateContent() {
		// First, delete all views (will be added after to get a fresh component)
		itemsContainer.removeAllViews();
		
		if (items != null) {
			LayoutInflater li = LayoutInflater.from(getContext());
			
			// Shared button click listener : take care of updating current selection
			// state when items are clicked
			OnButtonClickListener itemClickListener = new OnButtonClickListener();
			View lastItemView = null;
			
			for (ScrollSelectorItem item : items) {
				View itemView = li.inflate(R.layout.scroll_selector_item, itemsContainer, false);
				TextView itemTextView = (TextView) itemView.findViewById(R.id.scrollSelector_itemTextView_title);
				itemTextView.setText(item.getItemTitle());
				
				// Set different backgrounds here. Have to check version to use
				// deprecated calls...
				Button itemButton = (Button) itemView.findViewById(R.id.scrollSelector_item_title);
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
					if (item.getItemType() == 1)
						itemButton.setBackground(getResources().getDrawable(R.drawable.vignette_coiffeur));
					else if (item.getItemType() == 2)
						 itemButton.setBackground(getResources().getDrawable(R.drawable.vignette_esthetique));
					else
						itemButton.setBackground(getResources().getDrawable(R.drawable.vignette_defaut));
				}
				else {
					if (item.getItemType() == 1)
						itemButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.vignette_coiffeur));
					else if (item.getItemType() == 2)
						itemButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.vignette_esthetique));
					else
						itemButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.vignette_defaut));
				}
				
				// Hook current item object into button view
				itemButton.setTag(item);
				itemButton.setOnClickListener(itemClickListener);
				
				itemsContainer.addView(itemView);
				lastItemView = itemView;
			}
			
			// Hide the last "separator"
			if (lastItemView != null)
				lastItemView.findViewById(R.id.scrollSelector_item_separator).setVisibility(View.INVISIBLE);

			// Select the first item by default
			setSelectedIndex(0);
		}
		
		// Call update listeners manually : we just reinitialized scrollview content,
		// so it's position and size changed : the listener must be notified for it
		// to compute necessary data
		onHorizontalScrollChangedListener.updateMaxX();
		updateCumulativeWidths();
		
		// Left button is not visible by default
		leftButton.setVisibility(View.GONE);
		
		// Right button visibility can be done here since we call updateMaxX() just before, and content
		// has been initialized at the beginning of this method
		updateRightButtonVisibility();
	}
	
	/** Updates the cached data for cumulative width of children */
	private void updateCumulativeWidths() {
		cumulativeWidths.clear();
		int childs = itemsContainer.getChildCount();
		int lastx = 0;
		for (int i = 0 ; i < childs ; i++) {
			View v = itemsContainer.getChildAt(i);
			lastx += v.getWidth();
			cumulativeWidths.add(lastx);
		}
	}
	
	/** Updates the visibility of right button by computing how far the scroll can go */
	private void updateRightButtonVisibility() {
		// Compute visibility of the right button
		if (cumulativeWidths.size() != 0 && (cumulativeWidths.get(cumulativeWidths.size() - 1) > scrollView.getWidth()))
			rightButton.setVisibility(View.VISIBLE);
		else
			rightButton.setVisibility(View.GONE);
	}

	public List<? extends ScrollSelectorItem> getItems() {
		return items;
	}

	public void setItems(List<? extends ScrollSelectorItem> items) {
		if (items != null)
			this.items = new ArrayList<ScrollSelector.ScrollSelectorItem>(items);
		else
			this.items = null;
		
		updateContent();
	}
	
	public void setOnItemSelectListener(OnItemSelectListener onItemSelectListener) {
		this.onItemSelectListener = onItemSelectListener;
	}
	
	/**
	 * The object for a ScrollSelector. Each object option to appear in the list
	 * must implement this interface.
	 * This interface provides methods to get the text to display on each button,
	 * the object id and the object type.
	 */
	public interface ScrollSelectorItem {
		/**
		 * @return The title of the item, that will be displayed
		 * on each button when querying the view
		 */
		public String getItemTitle();
		/**
		 * @return a unique ID for the object
		 */
		public int getItemId();
		/**
		 * @return the type of the object (used to manage which image to display)
		 */
		public int getItemType();
	}
	
	/** Listener for item selection */
	public interface OnItemSelectListener {
		public void onItemSelect(ScrollSelectorItem item, int index);
	}

	private class OnButtonClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Since this is our button, we know directly it is a ScrollSelectorItem
			setSelectedButton((Button) v);
		}
	}
	
	private class OnHorizontalScrollChangedListener implements CustomHorizontalScrollView.OnScrollChangedListener {
		private int maxX = 0;
		
		void updateMaxX() {
			int maxx = itemsContainer.getWidth() - scrollView.getWidth();
			maxX = Math.max(0, maxx);
		}

		@Override
		public void onScrollChanged(HorizontalScrollView scrollView, int x, int oldx) {
			if (x == 0)
				leftButton.setVisibility(View.GONE);
			else
				leftButton.setVisibility(View.VISIBLE);
			
			if (x == maxX)
				rightButton.setVisibility(View.GONE);
			else
				rightButton.setVisibility(View.VISIBLE);
		}
	}
}
